/*
 * Static counter, bumped by activities; above 2, FirstActivity offers the rating prompt.
 */
package com.dorlatec.adam.aplicacion;

public class RateIncrement {

	public static int cont=0;
	
}
