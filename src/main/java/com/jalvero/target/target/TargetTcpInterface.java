package com.jalvero.target.target;

/**
 * What TargetMainFragment asks of the activity that owns the TCP link.
 */
public interface TargetTcpInterface {
    // 重启TCP
    void onRestartTcp();

    // 下发配置 "1#<command>#<number>"
    void onSendCommand(int number, String command);
}
