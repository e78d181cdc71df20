/*
 * Turns a module string into flags: each flag is true when its code appears anywhere in the
 * string, with no separator needed. The no-argument constructor leaves every flag false.
 */
package com.calbeza.android.simple.app;

/**
 * 模块参数类。
 */
public class ModuleFlags {
	
	public ModuleFlags(){
		this("");
	}
	
	public ModuleFlags(String s){
		hasDdjk = s.indexOf("ddjk")!= -1;
		hasTljd = s.indexOf("tljd")!= -1;
		hasZbcj = s.indexOf("zbcj")!= -1;
		hasSdbj = s.indexOf("sdbj")!= -1;
		hasZjlx = s.indexOf("zjlx")!= -1;
		hasMmdl = s.indexOf("mmdl")!= -1;
		hasGzzl = s.indexOf("gzzl")!= -1;
		hasDdzj = s.indexOf("ddzj")!= -1;
		hasGgjccpx = s.indexOf("ggjccpx")!= -1;
	}
	
    public boolean hasDdjk;
    public boolean hasTljd;
    public boolean hasZbcj;
    public boolean hasSdbj;
    public boolean hasZjlx;
    public boolean hasMmdl;
    public boolean hasGzzl;
    public boolean hasDdzj;
    public boolean hasGgjccpx;

    
}
