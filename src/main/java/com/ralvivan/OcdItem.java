/*
 * The keys match the "OCD Down"/"OCD Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class OcdItem extends PhyStatus{
    public OcdItem(){
    	name = "NameVl_OCD";
    	upKey = "OCD Up";
    	downKey = "OCD Down";
    }
}
