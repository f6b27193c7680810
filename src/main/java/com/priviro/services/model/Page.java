/*
 * Content page with an id, slug, title, body and raw string timestamps.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Page {
  @JsonProperty("_id")
  public String id;

  public String slug;

  public String title;

  public String body;

  @JsonProperty("updated_at")
  public String updatedAt;

  @JsonProperty("created_at")
  public String createdAt;
}
