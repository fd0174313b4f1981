// Stand-in for the BCM product's share relations: saves bcm_invsharerela rows (model, scenario, year, period,
// investorg, investeeorg, shareratio) from the DTOs' numbers; nothing is saved when one names an unknown member.
package kd.fi.bcm.business.invest.api.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.invest.api.dto.InvResultDTO;
import kd.fi.bcm.business.invest.api.dto.InvShareRelaDTO;

public class InvShareRelaHelper {

    public static InvResultDTO save(List<InvShareRelaDTO> dtos) {
        List<Object[]> rows = new ArrayList<>();
        try {
            for (InvShareRelaDTO dto : dtos)
                rows.add(new Object[] {InvRelationSearchHelper.periodOf(dto, dto.yearNum, dto.periodNum),
                        InvRelationSearchHelper.org(dto.modelNum, dto.investOrgNum), InvRelationSearchHelper.org(dto.modelNum, dto.investeeOrgNum), dto});
        } catch (KDBizException e) {
            return InvResultDTO.fail(e.getMessage());
        }
        for (Object[] row : rows)
            InvRelationSearchHelper.saveRelation("bcm_invsharerela", (Map<String, Object>) row[0], (Long) row[1], (Long) row[2],
                    Map.of("shareratio", ((InvShareRelaDTO) row[3]).shareRatio));
        return InvResultDTO.success(String.format("保存%d条持股关系。", rows.size()));
    }
}
