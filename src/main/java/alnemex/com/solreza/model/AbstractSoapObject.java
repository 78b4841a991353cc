/*
 * Implements ksoap2's KvmSerializable by reflecting over the concrete class's own declared fields,
 * so index i means the i-th field from getDeclaredFields and all four methods rely on the same
 * order. Inherited fields are not counted. Every declared field takes part, annotated or not,
 * under its Java field name. Incoming values are converted through SoapUtility.extractValue before
 * being stored.
 */
package alnemex.com.solreza.model;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import alnemex.com.solreza.utils.SoapUtility;

public class AbstractSoapObject implements KvmSerializable{
	
	@Override
	public Object getProperty(int i) {
		Field[] fields = this.getClass().getDeclaredFields(); 
		Field item = fields[i];
		item.setAccessible(true);
		Object o = null;
		try {
			o = item.get(this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public int getPropertyCount() {
		Field[] fields = this.getClass().getDeclaredFields(); 
		return fields.length;
	}

	@Override
	public void setProperty(int i, Object o) {
		Field[] fields = this.getClass().getDeclaredFields(); 
		Field item = fields[i];
		// Field types that extractValue does not recognise come back as null.
		Object value = SoapUtility.extractValue(item, o);
		item.setAccessible(true);
		try {
			item.set(this,value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
		Field[] fields = this.getClass().getDeclaredFields(); 
		Field item = fields[i];
		item.setAccessible(true);
		propertyInfo.name = item.getName();
		propertyInfo.type = item.getType();
	}
}
