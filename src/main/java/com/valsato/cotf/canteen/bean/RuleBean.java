package com.valsato.cotf.canteen.bean;

import java.util.List;

/**
 * 食堂消费规则(sync/download/config 的 result)：时段、补贴、学期
 */
public class RuleBean {

    private List<PeriodListBean> periodList;
    private List<SubsidyListBean> subsidyList;
    private List<SemesterListBean> semesterList;

    public List<PeriodListBean> getPeriodList() {
        return periodList;
    }

    public List<SubsidyListBean> getSubsidyList() {
        return subsidyList;
    }

    public List<SemesterListBean> getSemesterList() {
        return semesterList;
    }

    @Override
    public String toString() {
        return "RuleBean{" +
                "periodList=" + periodList +
                ", subsidyList=" + subsidyList +
                ", semesterList=" + semesterList +
                '}';
    }

    /**
     * 消费时段，时间格式 HH:mm:ss
     */
    public static class PeriodListBean {
        private int type;
        private String typeDesc;
        private String startTime;
        private String endTime;
        private float price;
        private int canOut;

        public int getType() {
            return type;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public float getPrice() {
            return price;
        }

        public int isCanOut() {
            return canOut;
        }

        @Override
        public String toString() {
            return "PeriodListBean{" +
                    "type=" + type +
                    ", typeDesc='" + typeDesc + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", price=" + price +
                    ", canOut=" + canOut +
                    '}';
        }
    }

    /**
     * 按角色的补贴
     */
    public static class SubsidyListBean {
        private int roleType;
        private List<PeriodListBeanX> periodList;

        public int getRoleType() {
            return roleType;
        }

        public List<PeriodListBeanX> getPeriodList() {
            return periodList;
        }

        @Override
        public String toString() {
            return "SubsidyListBean{" +
                    "roleType=" + roleType +
                    ", periodList=" + periodList +
                    '}';
        }
    }

    /**
     * 补贴时段：时段类型和补贴金额
     */
    public static class PeriodListBeanX {
        private int type;
        private float price;

        public int getType() {
            return type;
        }

        public float getPrice() {
            return price;
        }

        @Override
        public String toString() {
            return "PeriodListBeanX{" +
                    "type=" + type +
                    ", price=" + price +
                    '}';
        }
    }

    /**
     * 学期，时间格式 yyyy-MM-dd HH:mm:ss
     */
    public static class SemesterListBean {
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Override
        public String toString() {
            return "SemesterListBean{" +
                    "startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }
    }
}
