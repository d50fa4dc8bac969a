package cn.com.dalretix.forland.mall;

import android.text.TextUtils;

/**
 * Reads the string PayTask.pay returns, shaped like resultStatus={9000};memo={...};result={...}.
 * The callers use resultStatus and result: resultStatus "9000" means paid and "8000" means the
 * result is still being confirmed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * An empty or null string leaves both parts null.
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * Returns the text between "key={" and the "}" that closes it, that is the first "}" followed
     * by ";" or by the end of the string. A key that is not there gives null. The key must start
     * the string or follow a ";", so "result" does not match inside "resultStatus".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = -1;
        int from = 0;
        while (from <= content.length()) {
            int at = content.indexOf(prefix, from);
            if (at < 0) {
                break;
            }
            if (at == 0 || content.charAt(at - 1) == ';') {
                start = at + prefix.length();
                break;
            }
            from = at + 1;
        }
        if (start < 0) {
            return null;
        }
        int end = start;
        while (true) {
            end = content.indexOf('}', end);
            if (end < 0) {
                return content.substring(start);
            }
            if (end + 1 == content.length() || content.charAt(end + 1) == ';') {
                return content.substring(start, end);
            }
            end++;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
