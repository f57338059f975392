/*
 * The keys match the "FEC Down"/"FEC Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class FecItem extends PhyStatus{
    public FecItem(){
    	name = "NameVl_FEC";
    	upKey = "FEC Up";
    	downKey = "FEC Down";
    }
}
