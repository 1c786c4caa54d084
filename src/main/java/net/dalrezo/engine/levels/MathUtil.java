/*
 * Static math helpers for game code; every random call shares one Random.
 */
package net.dalrezo.engine.levels;

import java.util.Random;

public class MathUtil{
	private static final Random random=new Random();

	/**
	 * Decays from a at t 0 towards 0, with time constant t0: a*e^(-t/t0).
	 */
	public static float ease(float a,float t0,float t){
		// With t0 of 0 and t above 0, the exponent is negative infinity and the result is 0; with
		// t also 0 it is NaN.
		return (float)(a*Math.exp(-t/t0));
	}
	/**
	 * Uniform in [0,1).
	 */
	public static float random(){
		return random.nextFloat();
	}
	/**
	 * Uniform in [0,n).
	 */
	public static int randomInt(int n){
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}
	/**
	 * The gravity under which a jump starting at speed v0 rises |h|, e.g. (-3.5,-70) gives 0.0875.
	 */
	public static double jumpGravity(double v0,double h){
		return v0*v0/(-2*h);
	}
	public static boolean isBitSet(int bits,int n){
		// Java uses only the low five bits of the shift count, so n of 32 tests bit 0.
		return (bits&(1<<n))!=0;
	}
	public static float clamp(float x,float lo,float hi){
		return x<lo?lo:(x>hi?hi:x);
	}
}
