/*
 * The keys match the "NCD Down"/"NCD Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class NcdItem extends PhyStatus{
    public NcdItem(){
    	name = "NameVl_NCD";
    	upKey = "NCD Up";
    	downKey = "NCD Down";
    }
}
