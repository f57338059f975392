/*
 * The keys match the "CRC Down"/"CRC Up" pair that DslLogic builds from three-field lines.
 */
package com.ralvivan;

class CrcItem extends PhyStatus{
    public CrcItem(){
    	name = "NameVl_CRC";
    	upKey = "CRC Up";
    	downKey = "CRC Down";
    }
}
