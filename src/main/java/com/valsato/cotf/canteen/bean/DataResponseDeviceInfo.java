/*
 * Concrete subclass so the converter can resolve the result as DeviceServerInfoBean.
 */
package com.valsato.cotf.canteen.bean;

public class DataResponseDeviceInfo extends DataResponse<DeviceServerInfoBean> {
}
