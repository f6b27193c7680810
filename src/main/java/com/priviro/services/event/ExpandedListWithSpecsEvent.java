/*
 * Carries proID, objProfessionalWork (a plain String) and pos as public fields filled by the
 * constructor.
 */
package com.priviro.services.event;

public class ExpandedListWithSpecsEvent {

    public String proID;
    public String objProfessionalWork;
    public int pos;

    public ExpandedListWithSpecsEvent(String proID,String objProfessionalWork, int pos) {
        this.proID = proID;
        this.objProfessionalWork = objProfessionalWork;
        this.pos = pos;
    }
}
