/* Stand-in for China Telecom egame's exit callback (cn.play.dserv.ExitCallBack). */
package cn.play.dserv;

public interface ExitCallBack {
    void cancel();

    void exit();
}
