/*
 * Gson decodes the array under the JSON key "results" into this list, which stays null when the
 * key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisPlanogramResultResponse {

  @SerializedName("results")
  private List<DisPlanogramResult> list;

  public List<DisPlanogramResult> getList() {
    return list;
  }

  public void setList(List<DisPlanogramResult> list) {
    this.list = list;
  }
}
