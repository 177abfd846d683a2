/*
 * Input checks and display conversions for strings from forms and server fields. The converters
 * treat the literal text "null" as missing and put in a default. An actual null argument is not
 * handled by them and throws on equals.
 */
package com.fendalio.pai.utils;

import android.util.Log;

public class StringUtils {
    public static boolean isMobile(String mobileNum) {
        // Only the length is checked, so any 11-character string passes, whether or not it is all
        // digits.
        return (mobileNum != null && mobileNum.length() == 11);
    }

    public static String moneyToString(String data) {
        if(data.equals("null")) {
            data = "0.0";
        }
        // Parses, then rounds half up: "12.5" gives "13" and "12.4" gives "12". Non-numeric text
        // throws NumberFormatException.
        Float money = new Float(data);
        int moneyNum = Math.round(money);
        return String.valueOf(moneyNum);
    }

    public static String supportedToString(String data) {
        if(data.equals("null")) {
            data = "0";
        }
        Float supported = new Float(data);
        int supportedNum = Math.round(supported);
        return String.valueOf(supportedNum);
    }

    public static boolean isUserAliasCorrect (String userAlias) {
        return (userAlias != null && userAlias.length() != 0);
    }

    public static boolean isUserAliaschangeCorrect (String userAlias) {
       // Both bounds are inclusive: 2 to 10 UTF-16 chars pass, while 1 or 11 fail.
       if(userAlias != null && (userAlias.length() >= 2) && (userAlias.length() <= 10)) {
           Log.i("long", "" + userAlias.length());
           return true;
       }
       return false;
    }

    public static boolean isPasswordCorrect (String password) {
        return (password != null && password.length() != 0);
    }

    public static String emptyString (String data) {
        if(data.equals("null")) {
            data = "";
        }
        return data;
    }

    /**
     * Handles 0 and each power of two from 1 to 128. 8 and 16 give an empty string, and any other
     * value, including combinations such as 3, falls to the default "未知".
     */
    public static String getOrderStatus(int statusCode) {
        String status;
        switch(statusCode) {
            case 0:{
                status = "已预约";//"Reserved";
            }break;
            case 1:{
                status = "已更新";//"Updated";
            }break;
            case 2:{
                status = "已确认";//"Confirmed";
            }break;
            case 4:{
                status = "已支付";//"Payed";
            }break;
            case 8:{
                status = "";
            }break;
            case 16:{
                status = "";
            }break;
            case 32:{
                status = "退款中";//"Refunding";
            }break;
            case 64:{
                status = "已取消";//"Cancelled";
            }break;
            case 128:{
                status = "已完成";//"Completed";
            }break;
            default:{
                status = "未知";//"Unknown";
            }break;
        }
        return status;
    }
}
