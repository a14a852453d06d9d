package com.valsato.cotf.canteen.bean;

/**
 * 食堂早餐规则
 */

public class DataResponseRuleBean extends DataResponse<RuleBean> {
}
