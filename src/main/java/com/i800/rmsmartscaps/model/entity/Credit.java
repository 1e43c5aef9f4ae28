/*
 * Holds an account id and a balance read from or written to JSON, storing the balance as a string
 * with exactly two decimals and a dot separator.
 */
package com.i800.rmsmartscaps.model.entity;

import com.i800.rmsmartscaps.model.json.JSONizable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Credit extends BaseEntity {
    public static final String ACCOUNT_KEY = "account";
    public static final String CREDIT_KEY = "balance";
    private static final String TAG = "Credit";
    public String _account;
    public String _credit;

    /**
     * De-jsonize.
     */
    @Override
    public JSONizable dejsonize(JSONObject jsonParams) {
        return fromJson(jsonParams);
    }

    /**
     * Parse from json.
     */
    public static Credit fromJson(JSONObject jsonParams) {
        Credit item = new Credit();

        try {
            // A missing account stays null rather than empty because of the null fallback.
            item._account = jsonParams.optString(ACCOUNT_KEY, null);
            // A missing balance gives an empty string, which makes setCredit throw; the catch
            // below then leaves _credit null.
            String credit = jsonParams.optString(CREDIT_KEY);
            item.setCredit(credit);
        } catch (Exception logEx) {
            logEx.printStackTrace();
        }
        return item;
    }

    @Override
    public JSONObject jsonize() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put(ACCOUNT_KEY, _account);
        ret.put(CREDIT_KEY, _credit);
        return ret;
    }

    public void setCredit(String credit) {
        // Forces '.' as the decimal separator whatever the default locale, so "12.5" becomes
        // "12.50" and "3" becomes "3.00". The pattern has no grouping, so 1234.5 gives "1234.50".
        // Null or non-numeric input throws.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
        String saldo = df.format(Double.parseDouble(credit));
        _credit = saldo;
    }
}
