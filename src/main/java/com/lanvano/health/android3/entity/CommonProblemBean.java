/*
 * Groups help entries under a problem type. Each Serializable detail carries a title and a content
 * URL.
 */
package com.lanvano.health.android3.entity;

import java.io.Serializable;
import java.util.List;

public class CommonProblemBean implements Serializable {
    public int problemtypeid;
    public String problemtypename;
    public List<CommonProbleDetail> list;

    public static class CommonProbleDetail implements Serializable {
        public String title;
        public String contenturl;
    }
}
