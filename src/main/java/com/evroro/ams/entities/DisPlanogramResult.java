/*
 * Holds one planogram result for a session: the company, user, customer and project codes, the
 * planogram code ID, a value, the session time, a note and a status, each mapped by Gson to its
 * @SerializedName key.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class DisPlanogramResult {

  @SerializedName("CpnyCode")
  private String cpnyCode;
  @SerializedName("UserCode")
  private String userCode;
  @SerializedName("CustCode")
  private String custCode;
  @SerializedName("ProjectCode")
  private String projectCode;
  /**
   * planogramCodeID and value are strings; the class does not check that the ID exists or that the
   * value has any particular format.
   */
  @SerializedName("PlanogramCodeID")
  private String planogramCodeID;
  @SerializedName("Value")
  private String value;
  @SerializedName("SessionTime")
  private String sessionTime;
  @SerializedName("Note")
  private String note;
  /**
   * status is a free string, and no set of allowed values is enforced here.
   */
  @SerializedName("Status")
  private String status;

  /**
   * Takes nine String parameters in declared order, ending with note and then status; because all
   * share one type, a swapped pair still compiles, so keep the order when calling or adding
   * fields.
   */
  public DisPlanogramResult(String cpnyCode, String userCode, String custCode, String projectCode, String planogramCodeID, String value, String sessionTime, String note, String status) {
    this.cpnyCode = cpnyCode;
    this.userCode = userCode;
    this.custCode = custCode;
    this.projectCode = projectCode;
    this.planogramCodeID = planogramCodeID;
    this.value = value;
    this.sessionTime = sessionTime;
    this.note = note;
    this.status = status;
  }

  public String getCpnyCode() {
    return cpnyCode;
  }

  public void setCpnyCode(String cpnyCode) {
    this.cpnyCode = cpnyCode;
  }

  public String getUserCode() {
    return userCode;
  }

  public void setUserCode(String userCode) {
    this.userCode = userCode;
  }

  public String getCustCode() {
    return custCode;
  }

  public void setCustCode(String custCode) {
    this.custCode = custCode;
  }

  public String getProjectCode() {
    return projectCode;
  }

  public void setProjectCode(String projectCode) {
    this.projectCode = projectCode;
  }

  public String getPlanogramCodeID() {
    return planogramCodeID;
  }

  public void setPlanogramCodeID(String planogramCodeID) {
    this.planogramCodeID = planogramCodeID;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getSessionTime() {
    return sessionTime;
  }

  public void setSessionTime(String sessionTime) {
    this.sessionTime = sessionTime;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
