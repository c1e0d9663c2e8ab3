/*
 * Static helpers that normalize user and catalog text: null-safe trimming, non-blank checks for
 * account and password input, and cleanup of ISBNs and call numbers for searching. getSearchNo
 * first passes its input through str_BlankNull, and checkVpnValid requires both of its arguments
 * to pass checkInputValid.
 */
package com.talsara.utils;

public class UtilTool {
    /**
     * 轉字串時，會自動幫你做trim()處理，防呆null錯誤
     */
    public static String convertInputString(String inputString) {
        if (inputString == null) {
            return "";
        } else {
            return inputString.trim();
        }
    }

    /**
     * 判別帳號/密碼 string
     */
    public static Boolean checkInputValid(String inputString) {
        if (inputString != null && inputString.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判別OPAC info內容是否正常
     */
    public static Boolean checkOpacInfoValid(String inputString) {
        // The literal "null" is rejected in any letter case, but padded text such as " null "
        // passes, because the comparison uses the untrimmed input.
        if (inputString != null && inputString.trim().length() > 0 && !inputString.equalsIgnoreCase("null")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * callNo不切割斜線/，而是將"/"替換成"%20"
     */
    public static String call_noForINOPAC(String inputString) {
        if (inputString == null || inputString.isEmpty()) {
            return inputString;
        } else {
            // Every slash is replaced, so "QA76/.5" becomes "QA76%20.5", while null and empty
            // input come back unchanged.
            return inputString.replaceAll("\\/", "%20");
        }
    }


    public static String str_BlankNull(String data) {
        // The "&nbsp;" and "null" markers are compared before trimming, so " null " comes back as
        // "null".
        if (data == null || data.length() == 0 || data.equals("&nbsp;") || data.equalsIgnoreCase("null")) {
            return "";
        }
        return data.trim();
    }

    //ISBN 處理：只留數字，超過13位時取最後13位
    public static String filter(String strIsbn) {

        // Input must be non-null because replaceAll is called on it directly; "978-0-13-110362-7
        // (pbk)" becomes "9780131103627".
        strIsbn = strIsbn.replaceAll("[^0-9]", "");
        int length = strIsbn.length();

        if (strIsbn.length() > 13) {
            strIsbn = strIsbn.substring(length - 13, length);
        }

        return strIsbn.trim();
    }


    /**
     * 書目的call資訊會被用;斷開，只取第一段
     * 並移除從第一個數字起到"$"為止的部分
     * 為了避免"Video/s'"等字串出現，字串將"/"取代成" "
     */
    public static String getSearchNo(String callNo) {
        String strAfterHtml = UtilTool.str_BlankNull(callNo);

        if (strAfterHtml == null || strAfterHtml.isEmpty()) {
            return strAfterHtml;
        } else {
            String[] noWord = strAfterHtml.trim().split(";");
            // The greedy ".*" removes text from the first digit through the last "$" in the first
            // segment, so "QA76.73 J38$b2003;X" becomes "QAb2003". Without a "$", nothing is
            // removed.
            String searchNo = noWord[0].replaceFirst("\\d.*\\$", "");
            return searchNo.replace("/", " ");
        }
    }

    public static boolean checkVpnValid(String account, String password) {

        return checkInputValid(account) && checkInputValid(password);
    }


}
