/*
 * Callbacks for target connection state, configuration success, target status and score delivery.
 */
package com.jalvero.target.target;

public interface TargetInterface {
    // 连接状态
    void onTargetConnection(boolean isConnected);

    // 下载成功
    void onTargetConfigSuccess();

    // 下发目标状态
    void onTargetStatus(int status, int parameter);

    // 下发成绩
    void onTargetScore(int tid, float x, float y, String score, int count);

}
