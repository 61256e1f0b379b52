/*
 * Parses the server's JSON replies with org.json into plain maps and lists. jsonToMap flattens one
 * object into a map whose values are all strings, so a nested object or array stays as JSON text.
 * getContent and getCompanyInfo read such a value with getData and feed it back to jsonToMap, and
 * the list readers turn each array element into a map the same way. getData is the shared key
 * lookup, turning a null map, a missing key or JSON null into an empty string. Parse errors are
 * caught and logged, leaving an empty list, an empty map or null depending on the method.
 */
package com.elrivo.taxi.driver.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUitl {

    /**
     * Two levels deep: the reply's companyInfo value is JSON text that is parsed again, and a
     * missing key gives an empty map.
     */
    public static Map<String,String> getCompanyInfo(String result){
        Map map = jsonToMap(result);
        return jsonToMap(getData(map,"companyInfo"));
    }
    /**
     * Reads the value under the key as JSON array text. A missing key gives "", which fails to
     * parse and leaves the list empty. An element that is not an object becomes an empty map in
     * jsonToMap and is still added.
     */
    public static List<Map> getList(Map data, String tagert){
        List<Map> lists = new ArrayList<>();
        String listString = getData(data,tagert);
        try {
            JSONArray jArray = new JSONArray(listString);
            if(jArray!=null && jArray.length()>0){
                for(int i=0;i<jArray.length();i++){
                    String mapStirng = jArray.getString(i);
                    Map map = jsonToMap(mapStirng);
                    if(map!=null){
                        lists.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    //获取申请状态
    public static int getApplyStatus(String result){
        Map data = jsonToMap(result);
        // The value is read as a string and converted by UnitUtil.toInt.
        return UnitUtil.toInt(getData(data, "applyStatus"));
    }
    /**认证状态*/
    public static int getCertificationStatus(String result){
        Map data = jsonToMap(result);
        return UnitUtil.toInt(getData(data, "certificationStatus"));
    }
    //验证状态代码
    public static boolean getStatecode(String result){
        // Starts at -1, so an empty reply or any exception counts as failure; only a code of 0
        // counts as success. For example, {"code":0} gives true and {"code":1} gives false.
        int statecode=-1;
        try {
            if(!TextUtils.isEmpty(result)) {
                Map data = jsonToMap(result);
                statecode=UnitUtil.toInt(getData(data, "code"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return statecode==0;
    }
    //获取状态文字
    public static String getStatecodeStr(String result){
        // Both branches return the reply's msg value, or "" when it has none.
        boolean stateCode = getStatecode(result);
        if(!stateCode){
            Map data = jsonToMap(result);
            return getData(data, "msg");
        }else{
            Map data = jsonToMap(result);
            return getData(data, "msg");
        }
    }
    //获取代码文字
    public static String getMsg(String result){
        Map data = jsonToMap(result);
        return getData(data, "msg");
    }
    public static Map getContent(String result){
        Map data = jsonToMap(result);
        // Unwraps the reply's data value; when data is absent or not an object the result is an
        // empty map.
        data =  jsonToMap(getData(data, "data"));
        return data;
    }
    public static String getTargetStr(String result,String Target){
        Map data = jsonToMap(result);
        return getData(data, Target);
    }
    /**
     * json转map
     * @param json
     * @return
     */
    public static Map jsonToMap(String json){
        // The map is created before parsing, so invalid JSON text gives an empty map rather than
        // null.
        Map map = null;
        try {
            map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;
            while (iterator.hasNext()){
                key = (String) iterator.next();
                // Each value is stored through toString, so numbers and booleans become text,
                // nested objects and arrays become their JSON text, and JSON null becomes "null".
                value = jsonObject.get(key).toString();
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * map列表改json字符串
     * @param datas
     * @return
     */
    public static String listToJsonArray(List<Map> datas){
        // Builds one JSON object per map and puts the values as they are. String values taken from
        // jsonToMap therefore stay strings instead of turning back into nested objects; for
        // example, {"id":"7"} gives [{"id":"7"}]. Entries that fail to be put are skipped
        // silently.
        JSONArray mJsonArray = new JSONArray();
        for(int i = 0; i < datas.size(); i++) {
            Map<String, String> itemMap = datas.get(i);
            Iterator<Entry<String, String>> iterator = itemMap.entrySet().iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                try {
                    object.put(entry.getKey(), entry.getValue());
                }catch(JSONException e){}
            }
            mJsonArray.put(object);
        }
        return mJsonArray.toString();
    }

    /**
     * json转map集合
     * @param result
     * @return
     */
    public static List<Map> getLists(String result){
        // Expects a root object whose "data" key holds an array. An empty reply, a missing key or
        // a non-array value leaves the list empty.
        List<Map> lists = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonRoot = new JSONObject(result);
                JSONArray jArray = jsonRoot.getJSONArray("data");
                if(jArray!=null && jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        String data = jArray.getString(i);
                        Map map = jsonToMap(data);
                        if(map!=null){
                            lists.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * 获取指定 data下的 list
     * @param result
     * @param target
     * @return
     */
    public static List<Map> getTargetLists(String result,String target){
        // Same as getLists, but reads the array from the given root key instead of "data".
        List<Map> lists = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonRoot = new JSONObject(result);
                JSONArray jArray = jsonRoot.getJSONArray(target);
                if(jArray!=null && jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        String data = jArray.getString(i);
                        Map map = jsonToMap(data);
                        if(map!=null){
                            lists.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * 获取指定 key下的 map
     * @param data
     * @param target
     * @return
     */
    public static Map getTargetMap(Map data,String target){
        // Starts from an empty map, so a missing or empty key yields an empty map rather than
        // null.
        Map result = new HashMap();
        String resutStr = getData(data,target);
        if(!TextUtils.isEmpty(resutStr)){
            result = jsonToMap(resutStr);
        }
        return result;
    }

    /**
     * json数组转map集合
     * @param result
     * @return
     */
    public static List<Map> getAppLists(String result){
        // The reply itself must be a JSON array; each element becomes a map as in getLists.
        List<Map> lists = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONArray jArray = new JSONArray(result);
                if(jArray!=null && jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        String data = jArray.getString(i);
                        Map map = jsonToMap(data);
                        if(map!=null){
                            lists.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    public static String getString(String result,String dataName){
        // A missing key or an unparsable reply returns "", and a non-string value comes back as
        // its text.
        String data = "";
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonRoot = new JSONObject(result);
                data = jsonRoot.getString(dataName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static List<Map> getPicks(String result){
        List<Map> lists = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonRoot = new JSONObject(result);
                // Like getLists, but reads the array under "picks".
                JSONArray jArray = jsonRoot.getJSONArray("picks");
                if(jArray!=null && jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        String data = jArray.getString(i);
                        Map map = jsonToMap(data);
                        if(map!=null){
                            lists.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * Reads records.users as a list of JSON objects. If records is missing, the chained call in
     * getJSONArray throws and this catch yields null; if users is missing, getJSONArray returns
     * null and so does the result.
     */
    public static List<JSONObject> getMapUsers(String result){
        List<JSONObject> list=  null;
        try {
            list = getJSONArrays(getJSONArray(result,"users"));
        }catch(Exception e){}
        return list;
    }
    /**
     * Same path as getMapUsers, for records.companies.
     */
    public static List<JSONObject> getMapCompanies(String result){
        List<JSONObject> list=  null;
        try {
            list = getJSONArrays(getJSONArray(result,"companies"));
        }catch(Exception e){}
        return list;
    }

    public static List<JSONObject> getJSONArrays(JSONArray jArray){
        List<JSONObject> lists = null;
        if(jArray!=null) {
            try {
                // Unlike the map-list readers, this returns null rather than an empty list for a
                // null or empty array, so callers must null-check. An element that is not an
                // object throws and stops the loop, returning the objects read so far.
                if (jArray != null && jArray.length() > 0) {
                    lists = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject data = jArray.getJSONObject(i);
                        lists.add(data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }
    /**
     * 获取键值数 map
     * @param data
     * @param type
     * @return
     */
    public static List<Map> getJSONArrays(JSONObject data,String type){
        List<Map> mapList = null;
        try {
            // Copies the array under type by serialising it and reparsing it through
            // getJSONArrayLists. A missing key gives null, and so does an empty array.
            JSONArray jsonArray = data.getJSONArray(type);
            mapList = getJSONArrayLists(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mapList;
    }

    /*
    *  获取 records 中指定 key 的数组
    * */
    private static JSONArray getJSONArray(String result,String key){
        JSONArray jArray = null;
        try {
            // A missing records object makes getRecords return null, so this line throws
            // NullPointerException, which the JSONException catch does not stop. Callers such as
            // getMapUsers catch it.
            jArray = getRecords(result).getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }
    /**
     * 获取record值
     * @param result
     * @return 返回集合
     */
    private static JSONObject getRecords(String result) {
        JSONObject object = null;
        try {
            JSONObject jsonRoot = new JSONObject(result);
            object = jsonRoot.getJSONObject("records");
        }catch(JSONException e){}
        return object;
    }

    public static List<Map> getJSONArrayLists(String result){
        List<Map> lists = null;
        if(!TextUtils.isEmpty(result)){
            try {
                JSONArray jArray = new JSONArray(result);
                // Returns null, not an empty list, for empty text or an empty array.
                if(jArray!=null && jArray.length()>0){
                    lists = new ArrayList<>();
                    for(int i=0;i<jArray.length();i++){
                        String data = jArray.getString(i);
                        Map map = jsonToMap(data);
                        if(map!=null){
                            lists.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    /**
     * 获取字符数组结果
     * @return
     */
    public static List<String> getStringList(String result){
        List<String> list = new ArrayList<>();
        try {
            JSONObject jsonRoot = new JSONObject(result);
            // Each element is turned into text, so [1,"a"] gives "1" and "a".
            JSONArray jsonArray = jsonRoot.getJSONArray("data");
            if(jsonArray!=null && jsonArray.length()>0){
                int length = jsonArray.length();
                for(int i=0;i<length;i++){
                    list.add(jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取map 字符集
     * @param data
     * @param key
     * @return
     */
    public static List<String> getStringList(Map data,String key){
        List<String> list = new ArrayList<>();
        try {
            // Reads the array text under key from a map that is already parsed; a missing key
            // leaves the list empty.
            String listStr = getData(data,key);
            if(!TextUtils.isEmpty(listStr)) {
                JSONArray jsonArray = new JSONArray(listStr);
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        list.add(jsonArray.get(i).toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //返回状态码获取值
    public static boolean isSuccess(String result) {
        boolean success=false;
        try{
            // getStatecode already catches its own exceptions; this wrapper returns the same
            // boolean.
            success=getStatecode(result);
        }catch(Exception e){}
        return success;
    }

    public static String getData(Map data,String key){
        String result ="";
        // A null map, a missing key and JSON null all give "", because jsonToMap stored JSON null
        // as the text "null". A real string "null" is emptied too.
        if(data!=null && data.containsKey(key)){
            result+=data.get(key);
            if (result.equals("null")){//中间属性为空,getData之后，应该返回空！！
                result="";
            }
        }
        return result;
    }

    /**
     * 根据传入的json将指定的集合以map数组的形式返回
     */
    public static List<Map> getListMap(JSONObject data,String type) throws JSONException {
        // Unlike getJSONArrays(JSONObject, String), a missing key propagates to the caller as
        // JSONException; an empty array gives null.
        JSONArray jsonArray = data.getJSONArray(type);
        List<Map> mapList = getJSONArrayLists(jsonArray.toString());
        return mapList;
    }

    /**
     * Returns a 1-based position: for {"a","b","c"}, "c" gives 3. An absent value gives 1, the
     * same result as a match on the first element.
     */
    public static int getIndex1(String[] arras,String str){
        for (int i=0;i<arras.length;i++){
            String type = arras[i];
            if(type.equals(str)){
                return i+1;
            }
        }
        return 1;
    }
    /**
     * The 0-based counterpart: "c" gives 2, and an absent value gives 0.
     */
    public static int getIndex(String[] arras,String str){
        for (int i=0;i<arras.length;i++){
            String type = arras[i];
            if(type.equals(str)){
                return i;
            }
        }
        return 0;
    }
    public static String getIndexOfString(String[] arras,String str){
        try{
            // The string is taken as an index, so "1" returns arras[1]. Text that is not a number,
            // or an index out of range, falls back to arras[0], and with an empty array that
            // fallback throws.
            int i = Integer.parseInt(str);
            return arras[i];
        }catch(Exception e){
            return arras[0];
        }
    }

}
