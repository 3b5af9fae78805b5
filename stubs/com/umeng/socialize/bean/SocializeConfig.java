// Stand-in for the Umeng social SDK's SocializeConfig. The stand-in service shows no result toast,
// so closing it changes nothing.
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void closeToast() {
	}
}
