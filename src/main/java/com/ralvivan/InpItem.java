/*
 * The keys match the "INP Down"/"INP Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class InpItem extends PhyStatus{
    public InpItem(){
    	name = "NameVl_INP";
    	upKey = "INP Up";
    	downKey = "INP Down";
    }
}
