/*
 * Holds one message exchanged with the server: its type, name, sender, payload, target names and
 * an immediate flag, all set at construction and read through getters; the target list is stored
 * as passed.
 */
package com.ralvimex.Network.HTTP;

import java.util.Vector;

public class GCEvent{
	String type;
	String name;
	Object data;
	Vector<String> targets;
	String sender;
	boolean immediate;
	
	public GCEvent (String aSender, boolean isImmediate, String aType, String aName, Object aData, Vector<String> aTargets){
		type = aType;
		name = aName;
		sender = aSender;
		immediate = isImmediate;
		data = aData;
		targets = aTargets;
	}
	
	public Object GetData(){
		return data;
	}
	
	public String GetName(){
		return name;
	}
	
	public String GetType(){
		return type;
	}
	
	public String GetSender(){
		return sender;
	}
	
	public Vector<String> GetTargets(){
		return targets;
	}
};
