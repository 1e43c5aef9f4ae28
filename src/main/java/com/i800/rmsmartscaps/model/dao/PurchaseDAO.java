/*
 * Reports in-app purchases to the backend and builds the receipt objects sent with them.
 * addPurchase posts the universe code, the device identity, the purchase method and a receipt.
 * Only when the reply's res is "ok" does it pass the returned resource-id to storePurchase, whose
 * reply must carry both product and purchase to count as success. Both network methods read the
 * device ID from RMSCCSTVCApp.deviceID, so it must be set first, and both return false on any
 * caught exception. getSAppsReceipt and getGPlayReceipt build receipts in two different layouts
 * and return null if building fails.
 */
package com.i800.rmsmartscaps.model.dao;

import com.i800.rmsmartscaps.model.http.ModelConstants;
import com.i800.rmsmartscaps.model.http.Request;

import es.zalridex.rmcapsremote.RMSCCSTVCApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for purchases.
 *
 */
public class PurchaseDAO extends BaseDAO {

    /**
     * Añade compra de recurso
     *
     * @param  method - Método de compra
     * @param  purchaseReceipt - Recibo compra original (Google Play o similar) 
     * @return boolean - Compra OK o KO.
     */
    public static boolean addPurchase( String method, JSONObject purchaseReceipt ){
        // Stays false for a null reply, a missing or non-"ok" res, and any exception.
        boolean ret = false;
        String add_purchase_url = "http://backend.example:8080/purchase/add";
        try {
            // The body holds uv, an id object with dtype and did, the method string, and the
            // receipt as a nested JSON object, not as a string.
            JSONObject purchaseData = new JSONObject();
            // Universo
            purchaseData.put("uv", ModelConstants.UV);
            // Identificador del Dispositivo                                                                                                                                                                                                                                       
            JSONObject id = new JSONObject();
            id.put("dtype", ModelConstants.ANDROID_PHONE_TYPE);
            id.put("did", RMSCCSTVCApp.deviceID);
            purchaseData.put("id", id);
            // Método de compra
            purchaseData.put("method", method);
            // Recbido original
            purchaseData.put("receipt", purchaseReceipt);
            // Llamada a add-purchase
            Object resp = Request.postRequest(add_purchase_url, purchaseData);
            if (resp != null) {
                // Any non-null reply is treated as a JSONObject; another type throws
                // ClassCastException, which is caught below and leaves false.
                JSONObject add_purchase_resp = (JSONObject) resp;
                if (add_purchase_resp != null) { 
                    if (add_purchase_resp.has("res")) { 
                        if (add_purchase_resp.optString("res").equals("ok")) {                      
                            // optString gives an empty string when resource-id is absent, and
                            // storePurchase is still called with it.
                            String rid = add_purchase_resp.optString("resource-id");
                            // The outcome is whatever storePurchase returns, so a purchase the
                            // server accepted but could not store reports false.
                            ret = storePurchase(rid);
                        } else {
                            ret = false;
                        }
                    } else {
                        ret = false;

                    }
                }                   
            }
        }
            catch (Exception e) {
                e.printStackTrace();
            }            
        return ret;
    }

    /**
     * Almacena una compra asociada a un identificador de 
     * recurso
     *
     * @param  rid identificador de recurso
     * @return true si el servidor devuelve producto y compra
     */ 

    public static boolean storePurchase(String rid){
        String store_purchase_url = "http://backend.example:8080/store";
        boolean ret = false;
        try {
            // Same uv and id block as addPurchase, plus the resource id as rid.
            JSONObject storeData = new JSONObject();
            // Universo
            storeData.put("uv", ModelConstants.UV);
            // Identificador del Dispositivo
            JSONObject id = new JSONObject();
            id.put("dtype", ModelConstants.ANDROID_PHONE_TYPE);
            id.put("did", RMSCCSTVCApp.deviceID);
            storeData.put("id", id);
            // Identificador de recurso
            storeData.put("rid", rid);
            // Llamada al servidor
            Object resp = Request.postRequest(store_purchase_url, storeData);
            if (resp != null) {
                JSONObject store_resp = (JSONObject) resp;
                // Only the presence of both keys is checked, not their values.
                if ((store_resp != null) && (store_resp.has("product")) && (store_resp.has("purchase"))) { 
                    ret = true;
                }
                else {
                    ret = false;
                }
            }                   
        }
            
        catch (Exception e) {
            e.printStackTrace();
        }                  

        return ret;
    }

    /**
     * Builds a receipt from three IDs under the keys itemID, paymentID and PurchaseID, with a
     * capital P on the last one; returns null if a put fails.
     */
    public static JSONObject getSAppsReceipt(String itemID,String paymentID, String purchaseID) {
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("itemID", itemID);
            receipt.put("paymentID", paymentID);
            receipt.put("PurchaseID", purchaseID);
        }
        catch (JSONException e) {
            e.printStackTrace();
            receipt = null;
        }
        return receipt;
    }

    /**
     * Builds a receipt in two parts: SignedData holds a serialized string of an object with a
     * one-element orders array, and Signature sits beside it unchanged.
     */
    public static JSONObject getGPlayReceipt(String packageName, String orderId, String productId, long purchaseTime, int purchaseState, 
                                             String signature) {
        JSONObject receipt = new JSONObject();
        try {
            JSONObject signedData = new JSONObject();
            JSONArray orders = new JSONArray();
            JSONObject oneOrder = new JSONObject();


            oneOrder.put("packageName", packageName);
            oneOrder.put("orderId", orderId);
            oneOrder.put("productId", productId);
            // purchaseTime is stored as a JSON number, and purchaseState as an integer.
            oneOrder.put("purchaseTime", purchaseTime);
            oneOrder.put("purchaseState", purchaseState);
            orders.put(oneOrder);
            signedData.put("orders", orders);
            // SignedData is stored as text produced by toString, so the receiver sees a string,
            // not a nested object.
            receipt.put("SignedData", signedData.toString());
            receipt.put("Signature", signature);
        }
        catch (JSONException e) {
            e.printStackTrace();
            receipt = null;
        }
        
        return receipt;
    }

}
