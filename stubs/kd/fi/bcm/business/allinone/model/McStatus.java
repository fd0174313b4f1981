// Stand-in for the BCM product's intelligent-consolidation status of an org in a period:
// the flow status of its bcm_mergecontrolentity row (C submitted, D archived).
package kd.fi.bcm.business.allinone.model;

public class McStatus {

    public enum Flow {
        A, B, C, D;

        public boolean isSubmit() {
            return this == C || this == D;
        }
    }

    private final Flow flow;

    public McStatus(String flowStatus) {
        this.flow = flowStatus == null || flowStatus.isEmpty() ? Flow.A : Flow.valueOf(flowStatus);
    }

    public Flow getFlow() {
        return flow;
    }

    @Override
    public String toString() {
        return "McStatus{flow=" + flow + "}";
    }
}
