/*
 * Abstract network configuration that subclasses turn into an order byte array and a text
 * description.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

abstract public class NetconfigBase extends SpeedTestOpenApi.Netconfigurate {

	abstract public byte[] buildOrder();
	
	abstract public String describe();

}
