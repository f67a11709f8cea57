package com.jalvero.target.target;

/**
 * Callbacks for a target's connection, configuration result, state and score.
 */
public interface TargetInterface {
    // 连接状态
    void onTargetConnection(boolean isConnected);

    // 下载成功
    void onTargetConfigSuccess();

    // 下发目标状态
    void onTargetStatus(int tid, int state);

    // 下发成绩
    void onTargetScore(int tid, float speed, float ang, String score, int count);

}
