/*
 * Holds a server's id, IP string and port; it is not Serializable.
 */
package com.utils.vo;

public class ServerVo {
	public int serverId;
	public String serverIp;
	public int serverPort;
}
