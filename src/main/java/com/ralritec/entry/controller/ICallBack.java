/*
 * Single-method generic callback that hands a response of type T back to the caller.
 */
package com.ralritec.entry.controller;

public interface ICallBack<T> {

	void callback(T response);

}
