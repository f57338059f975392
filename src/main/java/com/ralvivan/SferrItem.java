/*
 * The keys match the "SFErr Down"/"SFErr Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class SferrItem extends PhyStatus{
	 public SferrItem(){
	    	name = "NameVl_SFERR";
	    	upKey = "SFErr Up";
	    	downKey = "SFErr Down";
    }
}
