/*
 * Works out three per-deployment settings from the server root URL in
 * Constants.Server_Param.ROOT_URL: a face-group name, a version JSON file name and a school
 * identifier. Each static method runs its own ordered chain of String.contains tests against that
 * URL and returns the constant tied to the first fragment found, or a fixed fallback when none is
 * found. The class keeps no state and the methods do not call each other, so they can be called in
 * any order. Inside each chain the order matters, because several fragments are substrings of
 * others.
 */
package com.valsato.cotf.canteen.util;

import com.valsato.cotf.canteen.base.Constants;

/**
 * The three chains are separate lists, so a new deployment needs a branch in each. Their fragments
 * also differ: versionFile tests "apple." where the others test a longer fragment, so one URL can
 * fall to unrelated branches in different methods.
 */
public class HostUtil {

    // 导入百度人脸的name
    public static String baidufaceGroupID() {

        // Fragments are tested top to bottom and the first hit wins. String.contains is
        // case-sensitive and searches the whole URL, including path and port, so a dotless
        // fragment such as "cedar" matches anywhere in the string. A null ROOT_URL throws
        // NullPointerException here.
        if (Constants.Server_Param.ROOT_URL.contains("app.apple.example")){
            return "cotf_njnhsx";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.cherry.example")){
            return "cotf_nhsyxx";
        }else if (Constants.Server_Param.ROOT_URL.contains("class.maple.example")){
            return "cotf_njccxx";
        }else if (Constants.Server_Param.ROOT_URL.contains("lotus.vendor.example")){
            return "cotf_ysxx";
        }else if (Constants.Server_Param.ROOT_URL.contains("willow.app.vendor.example")){
            return "prod_hfsjmlyxx";
        }else if (Constants.Server_Param.ROOT_URL.contains("cedar")){
            return "cotf_wxxzxx";
        }else if (Constants.Server_Param.ROOT_URL.contains("birch.app.")){
            return "cotf_qddj";
        }else if (Constants.Server_Param.ROOT_URL.contains("aspen.app.")){
            return "cotf_gdxm";
        }else if (Constants.Server_Param.ROOT_URL.contains("harbor.vendor.example")){
            return "cotf_hz";
        }else if (Constants.Server_Param.ROOT_URL.contains("eastapp.pine.example")){
            // This must stay above the shorter pine fragment just below. A URL holding the eastapp
            // host also contains that fragment, so if the two tests were swapped it would get
            // cotf_wxhbzx instead of cotf_wxhbzxczb.
            return "cotf_wxhbzxczb";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.pine.example")){
            return "cotf_wxhbzx";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq1.app.oak.")){
            // "xq1.app.oak." and "xq2.app.oak." both contain "app.oak.", so they must be tested
            // before the plain oak test further down. The dzbp fragments do not contain it and map
            // to the same groups as their xq counterparts.
            return "cotf_lygcwxx_xq1";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp.oak.")){
            return "cotf_lygcwxx_xq1";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq2.app.oak.")){
            return "cotf_lygcwxx_xq2";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp2.oak.")){
            // "dzbp." cannot match a URL holding "dzbp2." because the dot must directly follow the
            // p, so the two fragments stay apart whatever their order.
            return "cotf_lygcwxx_xq2";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.oak.")){
            return "cotf_lygcwxx";
        }else if (Constants.Server_Param.ROOT_URL.contains(".fern.example")){
            // The leading dot means a host whose label only ends in fern, such as xfern, does not
            // match. schoolId tests the same fragment without that dot.
            return "cotf_xqdysy";
        }
        // v3 版本
        else if (Constants.Server_Param.ROOT_URL.contains("dev.vendor.example")){
            // The v3 hosts are reached only after every school fragment above has failed. A URL
            // that also held one of those fragments would take that school's group instead.
            return "v3_develop";
        }else if (Constants.Server_Param.ROOT_URL.contains("test.vendor.example")){
            return "v3_test";
        }else if (Constants.Server_Param.ROOT_URL.contains("demo.vendor.example")){
            return "v3_demo";
        }else if (Constants.Server_Param.ROOT_URL.contains("brand.vendor.example")){
            return "brand";
        }
        //other
        else if (Constants.Server_Param.ROOT_URL.contains("dev.schoolhub")){
            return "develop";
        }else if (Constants.Server_Param.ROOT_URL.contains("test.schoolhub")){
            return "test";
        }else if (Constants.Server_Param.ROOT_URL.contains("demo.schoolhub")){
            return "demo";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa1.vendor.example")){
            // The dot after wa1 keeps this test from matching the wa10 and wa11 hosts, where the 1
            // is followed by another digit. Without it, those hosts would be sent to cotf_wa1.
            return "cotf_wa1";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa2.vendor.example")){
            return "cotf_wa2";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa3.vendor.example")){
            return "cotf_wa3";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa4.vendor.example")){
            return "cotf_wa4";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa5.vendor.example")){
            return "cotf_wa5";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa6.vendor.example")){
            return "cotf_wa6";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa7.vendor.example")){
            return "cotf_wa7";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa8.vendor.example")){
            return "cotf_wa8";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa9.vendor.example")){
            return "cotf_wa9";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa10.vendor.example")){
            return "cotf_wa10";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa11.vendor.example")){
            return "cotf_wa11";
        }
        else{
            // Any URL with no match, including an empty one, gets the same group as the demo v3
            // host.
            return "v3_demo";
        }
    }

    /**
     * Chooses the version JSON file name with the same first-match rule, using shorter fragments
     * than the face-group chain. For example, "apple." also matches a URL containing
     * "greenapple.", so such a host gets nhsx.json here.
     */
    public static String versionFile(){

        if (Constants.Server_Param.ROOT_URL.contains("test.reed")) {
            return "iboard-test-fbpk.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("cedar")){
            return "iboard-wxxzxx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("ivy.")) {
            return "iboard-wxdysy.json";
        }else if (Constants.Server_Param.ROOT_URL.contains(".fern.example")) {
            return "iboard-wxdysy.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("willow.app.")) {
            return "hfsjmlyxx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("apple.")) {
            return "nhsx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("cherry.")) {
            return "nhshx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("lotus.")) {
            return "ysxx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("maple.")) {
            return "njccxx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("birch.app.")) {
            return "qddj.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("aspen.app.")) {
            return "gdxm.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("harbor.vendor.example")){
            return "hz.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("eastapp.pine.example")){
            // As in the face-group chain, the eastapp pine test has to precede the shorter pine
            // fragment, which it contains.
            return "wxhbzx-czb.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.pine.example")){
            return "wxhbzx.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq1.app.oak.")){
            return "lygcwxx-xq1.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp.oak.")){
            return "lygcwxx-xq1.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq2.app.oak.")){
            return "lygcwxx-xq2.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp2.oak.")){
            return "lygcwxx-xq2.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.oak.")){
            return "lygcwxx.json";
        }
        else if (Constants.Server_Param.ROOT_URL.contains("brand.vendor.example")) {
            return "brand.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("test.vendor.example")) {
            return "v3-iboard-test.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("test.schoolhub")) {
            return "iboard-test.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("zhdemo.")) {
            // The zhdemo and djdemo tests come ahead of the two demo host tests. A zhdemo host on
            // the vendor domain also contains the demo vendor fragment, so reordering would give
            // it v3-iboard-demo.json.
            return "iboard-zhdemo.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("djdemo.")) {
            return "iboard-djdemo.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("demo.vendor.example")) {
            return "v3-iboard-demo.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("demo.schoolhub")) {
            return "iboard-demo.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("dev.vendor.example")) {
            return "v3-iboard-dev.json";
        }else if (Constants.Server_Param.ROOT_URL.contains("dev.schoolhub")) {
            return "iboard-dev.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa1.")) {
            // Because of its trailing dot, "wa1." does not match "wa10." or "wa11.", so those
            // hosts go on to their own tests further down.
            return "iboard-wa1.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa2.")) {
            return "iboard-wa2.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa3.")) {
            return "iboard-wa3.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa4.")) {
            return "iboard-wa4.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa5.")) {
            return "iboard-wa5.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa6.")) {
            return "iboard-wa6.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa7.")) {
            return "iboard-wa7.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa8.")) {
            return "iboard-wa8.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa9.")) {
            return "iboard-wa9.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa10.")) {
            return "iboard-wa11.json";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa11.")) {
            return "iboard-wa11.json";
        }else
            return "debug.json";

    }

    /**
     * Returns the school identifier with the same first-match chain. Each value is either a
     * 40-character hex string or a short digit string. Many branches return the same value as the
     * final fallback, so only the branches with a different value change the result. The demo and
     * dev v3 hosts have no branch here and end at the fallback.
     */
    public static String schoolId(){

        if (Constants.Server_Param.ROOT_URL.contains("test.reed")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("reed.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("ivy.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("fern.example")) {
            // Unlike in the other two methods, this fern fragment has no leading dot, so it also
            // matches hosts whose label merely ends in fern.
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("willow.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("cedar")) {
            // The cedar deployment, the schoolhub test host and the wa hosts share this second hex
            // value. Every other hex branch returns the fallback's value.
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.apple.example")) {
            return "32011221010";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.cherry.example")) {
            return "32011221012";
        }else if (Constants.Server_Param.ROOT_URL.contains("test.greenapple.app")
                || Constants.Server_Param.ROOT_URL.contains("192.168.2.64")) {
            // A greenapple test host, or the fixed local address tested with it, gets the same
            // digits as the apple deployment. The apple test above needs the full app.apple
            // fragment, so a greenapple URL passes it and only matches here.
            return "32011221010";
        }else if (Constants.Server_Param.ROOT_URL.contains("lotus.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("maple.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }
        else if (Constants.Server_Param.ROOT_URL.contains("birch.app.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }
        else if (Constants.Server_Param.ROOT_URL.contains("aspen.app.")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("harbor.vendor.example")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("eastapp.pine.example")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.pine.example")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq1.app.oak.")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp.oak.")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("xq2.app.oak.")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("dzbp2.oak.")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("app.oak.")){
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }
        //v3
        else if (Constants.Server_Param.ROOT_URL.contains("brand.vendor.example")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }
        else if (Constants.Server_Param.ROOT_URL.contains("test.vendor.example")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }
        // other
        else if (Constants.Server_Param.ROOT_URL.contains("test.schoolhub")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("demo.schoolhub")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("dev.schoolhub")) {
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa1.")) {
            // As in versionFile, the dot after wa1 keeps the wa10 and wa11 hosts out of this
            // branch, although all three currently return the same value.
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        } else if (Constants.Server_Param.ROOT_URL.contains("wa2.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa3.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa4.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa5.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa6.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa7.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa8.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa9.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa10.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else if (Constants.Server_Param.ROOT_URL.contains("wa11.")) {
            return "52c2cd875d35b6719084d3630bac577a889dde49";
        }else
            return "53083adf8e6a88e440e58cb928a95bf8c58388e3";
    }
}
