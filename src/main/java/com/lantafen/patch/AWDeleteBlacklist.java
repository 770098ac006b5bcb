/*
 * Decides whether a raw item name is on the deletion list by switching on its String hash code
 * rather than comparing the text.
 */
package com.lantafen.patch;

/**
 * Item names removed by the patch deletion pass, matched by their hash code.
 */
public final class AWDeleteBlacklist {

    private AWDeleteBlacklist() {}

    /**
     * Null is never deleted. Only the hash is compared, so any other string that shares one of
     * these hash codes also returns true. A change of case or spacing changes the hash and so the
     * result.
     */
    public static boolean shouldDelete(String rawName) {
        if (rawName == null) return false;
        // String.hashCode is fixed by the Java specification, so these constants stay valid on any
        // JVM.
        switch (rawName.hashCode()) {
            case -2079162822:
            case -2028547173:
            case -1962779896:
            case -1881577090:
            case -1806423068:
            case -1246046708:
            case -1128501499:
            case -1100150245:
            case -1034654260:
            case -1017622193:
            case -998781234:
            case -951061451:
            case -928650141:
            case -917393013:
            case -902275692:
            case -835780373:
            case -801266681:
            case -769647997:
            case -689576156:
            case -622089847:
            case -536455677:
            case -536455644:
            case -526702745:
            case -468078472:
            case -461052689:
            case -449385092:
            case -435354009:
            case -434635753:
            case -431370342:
            case -255445883:
            case -173093575:
            case -161599435:
            case -137798431:
            case -30155977:
            case 2103510:
            case 35194886:
            case 82971748:
            case 111541738:
            case 260311010:
            case 309429436:
            case 353705050:
            case 361541989:
            case 549743378:
            case 549743409:
            case 549744122:
            case 549744184:
            case 691067650:
            case 693838213:
            case 721543843:
            case 766387866:
            case 826155423:
            case 864393590:
            case 906135553:
            case 932779047:
            case 986033067:
            case 1086608323:
            case 1161238944:
            case 1223510209:
            case 1224183204:
            case 1331714048:
            case 1331996456:
            case 1491195118:
            case 1525479254:
            case 1547789812:
            case 1550139688:
            case 1565320123:
            case 1607536414:
            case 1629437595:
            case 1659583169:
            case 1703199783:
            case 1714841219:
            case 1806215380:
            case 1833816121:
            case 1835452827:
            case 1900371770:
            case 2034611642:
            case 2061333237:
                // All listed cases fall through to this single true; every other hash returns
                // false.
                return true;
            default:
                return false;
        }
    }
}
