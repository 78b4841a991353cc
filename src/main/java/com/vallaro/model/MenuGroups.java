/*
 * Server reply whose data field holds product groups as a JSON object. Jackson leaves that object
 * as an untyped map. getGroupList converts each map value into a Group with a new ObjectMapper and
 * drops the keys, so the list follows the map's iteration order.
 */
package com.vallaro.model;

import com.vallaro.model.Products.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuGroups extends Status {

    // объект (карта) с группами продуктов

    private Object data = new Object();

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Returns null when data is not a map, for example a JSON array or the default plain Object.
     */
    public Map<String, Object> getGroupMap() {
        return  data instanceof Map ? (HashMap<String, Object>)data : null;
    }

    /**
     * Returns null, not an empty list, when there is no group map.
     */
    public List<Group> getGroupList() {
        if (getGroupMap() == null) {
            return null;
        } else {
            List<Group> group_list = new ArrayList<Group>();
            ObjectMapper mapper = new ObjectMapper();
            for (Object iter_group : getGroupMap().values()) {
                Group api_group = mapper.convertValue(iter_group, Group.class);
                group_list.add(api_group);
            }
            return group_list;
        }
    }

}
