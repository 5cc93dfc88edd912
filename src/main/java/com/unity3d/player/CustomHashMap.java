/*
 * Wraps a String-keyed HashMap that gathers mixed values, boxing primitives through typed put
 * overloads. The map is public and GetHashMap returns that same instance, so changes made through
 * either route are shared, and Clear empties it for reuse.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.HashMap;

   public class CustomHashMap  
    {  
        public HashMap<String, Object> hashMap = new HashMap<String, Object>();  
        public HashMap<String, Object> GetHashMap() {  
            return hashMap;  
        }  
        public void Clear()
        {
        	hashMap.clear(); 
        }
        public void put(String key, Object value)  
        {  
        	Log.d("CCDataSDK", "put " + key + "/" + value);
            hashMap.put(key, value);  
        }  
        public boolean isEmpty()  
        {  
            return hashMap.isEmpty();  
        }  
        public int size() 
        {  
            return hashMap.size();  
        }  
        /**
         * Java picks the most specific overload, so a String value lands here and not in the
         * logging Object version. A long argument widens to the float overload and is stored as a
         * Float.
         */
        public void put(String key, String value)  
        {  
            hashMap.put(key, value);  
        }  
        public void put(String key, double value)  
        {  
            hashMap.put(key, value);  
        }  
        public void put(String key, int value)  
        {  
            hashMap.put(key, value);  
        }  
        public void put(String key, boolean value)  
        {  
        	Log.d("CCDataSDK", "put boolean");
        	hashMap.put(key, value);
        }  
        public void put(String key, Boolean value)  
        {  
            Log.d("CCDataSDK", "put Boolean");
            hashMap.put(key, value);
        }  
        public void put(String key, float value)  
        {  
            hashMap.put(key, value);  
        }  
    }
