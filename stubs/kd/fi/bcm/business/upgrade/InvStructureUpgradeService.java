// Stand-in for the BCM product's upgrade service of that name: the service map names the class; nothing calls a member of it.
package kd.fi.bcm.business.upgrade;

public class InvStructureUpgradeService {
}
