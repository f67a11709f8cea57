/*
 * Callback that carries a confirmed judge number out of the number dialog.
 */
package com.jalvero.target.judge;

public interface JudgeInterface {
    void onJudgeNumber(int number);
}
