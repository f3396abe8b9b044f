/*
 * Reads an authorization response. It succeeds when the JSON field "isSuccess" reads as "true".
 * Otherwise it takes "msg" from the JSON text held in "detail" and appends it to the caller's
 * StringBuilder.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthHelper {
    private String parseAuthErrorJson(JSONObject jsonObject)
    {
        String msg = null;
        // optString returns an empty string for a missing key, so a missing field skips parsing.
        String detail = jsonObject.optString("detail");
        if (detail.length() != 0)
        {
            try
            {
                // "detail" holds JSON text. If that text does not parse, msg stays null.
                msg = new JSONObject(jsonObject.optString("detail")).optString("msg");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }        
        return msg;
    }
    
    private boolean parseAuthJson(JSONObject jsonObject)
    {
        boolean isSuccess = false;
        String status = jsonObject.optString("isSuccess");
        if (status.length() != 0)
        {
            // Only the exact text "true" counts. A JSON boolean true also reads as "true" through
            // optString.
            isSuccess = "true".equals(status);
        }
        return isSuccess;
    }
    
    public boolean parseAuthJson(String result, StringBuilder errMsg)
    {
        boolean isSuccess = false;
        // A null or unparsable result returns false and leaves errMsg untouched.
        if (result != null)
        {
            JSONObject jsonResult = null;
            try
            {
                jsonResult = new JSONObject(result);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (jsonResult == null)
            {
                return false;
            }
            if (parseAuthJson(jsonResult))
            {
                isSuccess = true;
            }
            else
            {
                String msg = parseAuthErrorJson(jsonResult);
                // errMsg is written only when a non-empty message is found, so it may be null only
                // when the call succeeds.
                if (!StringUtils.isEmpty(msg))
                {
                    errMsg.append(msg);
                }
            }
        }
        return isSuccess;
    }
}
