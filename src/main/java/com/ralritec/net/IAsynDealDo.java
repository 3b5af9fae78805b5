/*
 * Single callback for an async result; the upload task passes a String or null.
 */
package com.ralritec.net;

public interface IAsynDealDo {
	void dealDo(Object result);
}
