/*
 * Maps each supported database kind to the fully qualified class name of its DAO.
 */
package com.talmetec.config;

public enum RESOURCES {
	MSSQLDAO("com.talmetec.dao.MSServerDAO"),
	MYSQLDAO("com.talmetec.dao.MySqlDAO");
	private String klass;
	private RESOURCES(String klass){
		this.klass=klass;
	}
	public String getKlass() {
		return klass;
	}
}
