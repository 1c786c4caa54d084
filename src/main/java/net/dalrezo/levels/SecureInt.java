/*
 * Keeps an int XOR-masked with a per-object random salt, redrawn on every set, and with a shared
 * static key; setKey must run before any instance is built, or checkKey throws.
 */
package net.dalrezo.levels;

import java.util.Random;

public class SecureInt{
	private int salt;
	private int value;

  private static int key=0;
  private Random random=new Random();
	public SecureInt(){
		checkKey();
		setValue(0);
	}
	public SecureInt(int i){
		checkKey();
		setValue(i);
	}
	public int getValue(){
		return this.value^salt^key;
	}
	public void setValue(int value){
		refreshSalt();
		this.value=salt^value^key;
	}

  public static void setKey(int key){
  	if(key==0)
			key++;
		SecureInt.key=key;
  }
  public void checkKey(){
  	if(key==0)
			throw new RuntimeException();
  }

	public void refreshSalt(){
		salt=random.nextInt();
	}
}
