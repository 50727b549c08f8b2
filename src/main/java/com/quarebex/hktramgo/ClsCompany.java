/*
 * Holds one company record with a code, three name variants (C, S and E), a description and a row
 * id. Instances sort by their code.
 */
package com.quarebex.hktramgo;

public class ClsCompany implements Comparable {
    /**
     * Stays -1 until setRowId is called, because the constructor does not take a row id.
     */
    private int rowid = -1;
    private String code = null;
    private String nameC = null;
    private String nameS = null;
    private String nameE = null;
    private String desc = null;

    public ClsCompany (String iCode, String iNameC, String iNameS, String iNameE
            , String iDesc) {
        this.code = iCode;
        this.nameC = iNameC;
        this.nameS = iNameS;
        this.nameE = iNameE;
        this.desc = iDesc;
    }

    public int getRowId() {
        return rowid;
    }

    public void setRowId(int rowid) {
        this.rowid = rowid;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String iCode) {
        this.code = iCode;
    }

    public String getNameC() {
        return nameC;
    }
    public void setNameC(String iName) {
        this.nameC = iName;
    }

    public String getNameS() {
        return nameS;
    }
    public void setNameS(String iName) {
        this.nameS = iName;
    }

    public String getNameE() {
        return nameE;
    }
    public void setNameE(String iName) {
        this.nameE = iName;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String iDesc) {
        this.desc = iDesc;
    }

    /**
     * Ordering is case-sensitive lexical on code alone. A null code on either side throws
     * NullPointerException, and an argument that is not a ClsCompany throws ClassCastException, so
     * mixed lists cannot be sorted.
     */
    @Override
    public int compareTo(Object arg0) throws ClassCastException{
        if(!(arg0 instanceof ClsCompany))
            throw new ClassCastException("ClsCompany object expected.");
        String obGetCode = ((ClsCompany) arg0).getCode();
        return this.code.compareTo(obGetCode);
    }
}
