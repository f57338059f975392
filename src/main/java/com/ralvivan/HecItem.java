/*
 * The keys match the "HEC Down"/"HEC Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class HecItem extends PhyStatus{
    public HecItem(){
    	name = "NameVl_HEC";
    	upKey = "HEC Up";
    	downKey = "HEC Down";
    }
}
