/*
 * Pairs a BaseBean result header with a list of problem groups.
 */
package com.lanvano.health.android3.entity;

import java.util.List;

public class CommonProblemListBean {
    public BaseBean mBaseBean;
    public List<CommonProblemBean> list;
}
