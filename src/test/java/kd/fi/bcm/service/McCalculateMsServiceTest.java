/*
 * Runs the merge calculation for org E00 over the invest.json data and checks both the returned
 * log and the stored calculation flag. CTX and load are package-visible because
 * MergeChkServiceTest reuses them.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class McCalculateMsServiceTest {

    static final String CTX = "{\"model\":\"M1\",\"scenario\":\"S1\",\"year\":\"FY2024\",\"period\":\"M01\",\"org\":\"E00\",\"currency\":\"CNY\"}";

    static void load() throws Exception {
        DataStore.load(JSON.parseObject(new String(McCalculateMsServiceTest.class.getResourceAsStream("/invest.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    @Test
    void mcCalculateCalculatesMergeNodesNotSubmitted() throws Exception {
        load();
        String log = ((McCalculateMsService) ServiceFactoryImpl.getService("McCalculateMsService")).mcCalculate(CTX);
        // E01, whose flow is submitted, is skipped, and E00 is calculated from its children E01
        // and E02. The exact text fixes both the order of the lines and the newline between them.
        assertEquals("E01：流程已提交，跳过合并计算。\nE00：合并计算完成（S1 FY2024 M01 CNY），合并下级组织E01,E02。", log);
        // The merge control row of org 10 now has calcstatus set.
        assertTrue(DataStore.find("bcm_mergecontrolentity", new QFilter("org", "=", 10).toArray()).get(0).getBoolean("calcstatus"));
    }
}
