/*
 * Builds the JSON bodies for server requests: each method puts its arguments under fixed key names
 * and returns the object, which callers hand to HttpsClient.send. The class holds no state, so one
 * instance can build any number of bodies. Key names do not always match parameter names, for
 * example deviceName goes under "deviceNAME" and storeUrl under "storeURL". A JSONException is
 * printed and the partly filled object is still returned.
 */
package com.module;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommand {
    public ServerCommand(){
    }

    public void Login(){
    }

    /**
     * Integer overflow wraps: minus(Integer.MIN_VALUE, 1) returns Integer.MAX_VALUE.
     */
    public int minus(int a, int b){
        return a - b;
    }
    /**
     * searchable is stored as the object given, so a Boolean becomes JSON true or false and a
     * String a quoted text; a null removes the key instead.
     */
    public JSONObject paiduiSetupIndexes(String storeUid,Object searchable){
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject drops the key when the value is null, so a null storeUid is
            // left out of the body rather than sent as null.
            jsonObject.put("storeUID", storeUid);
            jsonObject.put("searchable", searchable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /*     Parameter
     ========================================
        userUID
        storeUID
        roomName
    */
    public JSONObject paiduiAddSubRoom(String userUid, String storeUid,String roomName){
        // Each of the three values is put as a string; any null one is simply absent from the
        // body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userUID", userUid);
            jsonObject.put("storeUID", storeUid);
            jsonObject.put("roomName", roomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
        Update roomName or storeName or storeAddr or storePhoneNumber or storeURL or storeNote.
        Parameter
        ========================================
        userUID
        storeUID
        roomUID
        roomName
        storeName
        storeAddr
        storePhoneNumber
        storeURL
        storeNote
    */
    public JSONObject paiduiUpdateInfo(String userUid, String storeUid, String roomUid, String roomName, String storeName, String storeAddr, String storePhoneNumber, String storeUrl, String storeNote){
        // All nine fields are always put, so a caller updating only the room name must still pass
        // the other values, or null to leave those keys out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userUID", userUid);
            jsonObject.put("storeUID", storeUid);
            jsonObject.put("roomUID", roomUid);
            jsonObject.put("roomName", roomName);
            jsonObject.put("storeName", storeName);
            jsonObject.put("storeAddr", storeAddr);
            jsonObject.put("storePhoneNumber", storePhoneNumber);
            jsonObject.put("storeURL", storeUrl);
            jsonObject.put("storeNote", storeNote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
        Delete a sub room.
        Parameter
        ========================================
         userUID
         storeUID
         roomUID
      */
    public JSONObject paiduiDeleteSubRoom(String userUid, String storeUid, String roomUid){
        // Same key names as paiduiAddSubRoom, with roomUID in place of roomName.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userUID", userUid);
            jsonObject.put("storeUID", storeUid);
            jsonObject.put("roomUID", roomUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;

    }
    /*
        Register notification.
        Parameter
        ========================================
        deviceNAME
        deviceUID
        deviceType
        deviceOS
        notificationToken
        firstLaunch
        */
    public JSONObject paiduiRegisterNotification(String deviceName,String deviceUid , String deviceType, String deviceOS ,
                                          String notificationToken , boolean isFirstLaunch){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceNAME", deviceName);
            jsonObject.put("deviceUID", deviceUid);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("deviceOS", deviceOS);
            jsonObject.put("notificationToken", notificationToken);
            // Sent as a JSON boolean, unlike the int flags in paiduiSubscribeNotification, which
            // go as strings.
            jsonObject.put("firstLaunch", isFirstLaunch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    /*
        Delete notification.
        Parameter
        ========================================
        deviceUID
        storeUID
        */
    public JSONObject paiduiDeleteNotification(String deviceUid ,String storeUid){
        JSONObject jsonObject = new JSONObject();
        try {
            // deviceUID and storeUID are put in that order, matching the listed parameters.
            jsonObject.put("deviceUID", deviceUid);
            jsonObject.put("storeUID", storeUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /*
        Subscribe a notification.
        Parameter
        ========================================
        roomUID
        deviceUID
        enable
        notifyNumber
        custom
        notificationToken
      */
    public JSONObject paiduiSubscribeNotification(String roomUid, String deviceUid, int enable, int notifyNumber, int custom, String notificationToken){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomUID", roomUid);
            jsonObject.put("deviceUID", deviceUid);
            // The ints are turned into text first, so enable 1 is sent as "1", not as the number
            // 1.
            jsonObject.put("enable", String.valueOf(enable));
            jsonObject.put("notifyNumber", String.valueOf(notifyNumber));
            jsonObject.put("custom", String.valueOf(custom));
            jsonObject.put("notificationToken", notificationToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
        Update number.
        Parameter
        ========================================
        storeName
        roomName
        userUID
        roomUID
        number
        digits
        */
    public JSONObject paiduiUpdateNumber(String storeName, String roomName, String userUid, String roomUid, Object number, String digits){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeName", storeName);
            jsonObject.put("roomName", roomName);
            jsonObject.put("userUID", userUid);
            jsonObject.put("roomUID", roomUid);
            // number is an Object: an Integer goes as a JSON number, a String as text; a Double
            // NaN makes put throw, leaving only the four keys above in the returned object.
            jsonObject.put("number", number);
            // digits is always text, whatever type number has.
            jsonObject.put("digits", digits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
        Sign up account
        Parameter
        ========================================
        email
        pwd
        storeName
        storeAddr
        storePhoneNumber
        storeURL
        roomName
  */
    public JSONObject paiduiSignUp(String email , String pwd , String storeName , String storeAddr ,
    String storePhoneNumber, String storeURL , String roomName){
        // Seven string fields in the listed order; any null argument is left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("pwd", pwd);
            jsonObject.put("storeName", storeName);
            jsonObject.put("storeAddr", storeAddr);
            jsonObject.put("storePhoneNumber", storePhoneNumber);
            jsonObject.put("storeURL", storeURL);
            jsonObject.put("roomName", roomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
