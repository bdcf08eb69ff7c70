/*
 * Answers who with "core". ClassUtilsTest expects a Core found elsewhere to answer instead of this
 * one.
 */
package com.torrovia.core.utils.actions;

import com.torrovia.core.WRequest;
import com.torrovia.core.WResponse;
import com.torrovia.core.action.Action;

/** Lookup fixture for ClassUtilsTest. */
public class CoreAction extends Action {
  public void who(WRequest request, WResponse response) {
    response.success("core");
  }
}
