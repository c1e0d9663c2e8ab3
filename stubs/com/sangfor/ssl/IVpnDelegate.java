// Stand-in for the VPN SDK's callback interface, which no registry serves.
package com.sangfor.ssl;

public interface IVpnDelegate {

	void vpnCallback(int vpnResult, int authType);

	void reloginCallback(int status, int result);

	void vpnRndCodeCallback(byte[] rndCode);
}
