/* Stand-in for China Telecom egame's pay listener (cn.egame.terminal.paysdk.EgamePayListener), both SDK forms. */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
    void paySuccess(String alias);

    void paySuccess(Map<String, String> params);

    void payFailed(String alias, int errorCode);

    void payFailed(Map<String, String> params, int errorCode);

    void payCancel(String alias);

    void payCancel(Map<String, String> params);
}
