/*
 * Maps between plain objects and ksoap2 data by SoapProperty names. convertToProperties reads an
 * object's annotated fields into request properties. initFromSoap builds a new instance from a
 * response, converting each named property through extractValue. extractPropertyName decides which
 * fields take part in both directions.
 */
package alnemex.com.solreza.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import alnemex.com.solreza.model.SoapProperty;

public class SoapUtility {

    public static PropertyInfo[] convertToProperties(Object target) {
        Field[] fields = target.getClass().getDeclaredFields();
        List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
        for (Field field : fields) {
            String pName = extractPropertyName(field);
            if (pName != null) {
                try {
                    // No setAccessible here, so get succeeds only for fields this class may read;
                    // otherwise the exception is printed and the field left out.
                    Object vals = field.get(target);
                    PropertyInfo info = new PropertyInfo();
                    info.setType(field.getType());
                    info.setName(pName);
                    // The type keeps the field's class while the value becomes text, e.g. an
                    // Integer 42 is sent as "42".
                    info.setValue(vals == null ? null : vals.toString());
                    properties.add(info);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties.toArray(new PropertyInfo[properties.size()]);
    }

    /**
     * Returns the annotation's name, or null when the annotation is absent or its name is empty.
     */
    private static String extractPropertyName(Field field) {
        String fName = null;
        boolean hasAnnotation = field.isAnnotationPresent(SoapProperty.class);
        if (hasAnnotation) {
            SoapProperty prop = field.getAnnotation(SoapProperty.class);
            String name = prop.name();
            if (name != null && name.length() > 0) {
                fName = name;
            }
        }
        return fName;
    }

    /**
     * target needs a no-argument constructor this class can call; if instantiation or a field
     * write is refused, the stack trace is printed and null returned.
     */
    public static Object initFromSoap(Class target, SoapObject data) {
        Field[] fields = target.getDeclaredFields();
        try {
            Object o = target.newInstance();
            for (Field field : fields) {
                String fName = extractPropertyName(field);
                Object prop = fName == null ? null : data.getProperty(fName);
                if (prop != null) {
                    Object value = extractValue(field, prop);
                    // Fields whose type extractValue does not handle keep the value the
                    // constructor gave them.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(o, value);
                    }
                }
            }
            return o;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses a parser by the field's exact class from the text form, e.g. a Long field with "15"
     * gives 15L. Text that does not parse as a number throws NumberFormatException. parseBoolean
     * yields false for anything except "true" in any case, and any other class yields null.
     */
    public static Object extractValue(Field field, Object property) {
        Class<?> clz = field.getType();
        return PropertyInfo.BOOLEAN_CLASS == clz ? Boolean.parseBoolean(property.toString())
                : PropertyInfo.INTEGER_CLASS == clz
                ? Integer.parseInt(property.toString())
                : PropertyInfo.LONG_CLASS == clz
                ? Long.parseLong(property.toString())
                : PropertyInfo.STRING_CLASS == clz
                ? property.toString()
                : Double.class == clz
                ? (Object) Double.valueOf(property.toString())
                : Float.class == clz
                ? Float.valueOf(property.toString())
                : null;
    }


}
