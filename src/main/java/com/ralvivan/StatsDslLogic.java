/*
 * Parses counter output into a map and emits five error counter records in the fixed order CRC,
 * HEC, FEC, NCD, OCD.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class StatsDslLogic extends BaseParser {

    private CrcErrorCounter crcCounter = new CrcErrorCounter();
    private FecErrorCounter fecCounter = new FecErrorCounter();
    private HecErrorCounter hecCounter = new HecErrorCounter();
    private NcdErrorCounter ncdCounter = new NcdErrorCounter();
    private OcdErrorCounter ocdCounter = new OcdErrorCounter();

    public StatsDslLogic( List<Map<String, Object>> info) {
        super(info);
    }

    @Override
    public boolean parse(List<String> oriInfo) {

        parsedInfo = parseLines(oriInfo);

        resultList.clear();
        // Refreshes the static flag once before any record is built; since the flag is shared, all
        // five counters then use the same key set.
        crcCounter.readDslConfigFlag(true);

        resultList.add(crcCounter.buildRecord(parsedInfo));
        resultList.add(hecCounter.buildRecord(parsedInfo));
        resultList.add(fecCounter.buildRecord(parsedInfo));
        resultList.add(ncdCounter.buildRecord(parsedInfo));
        resultList.add(ocdCounter.buildRecord(parsedInfo));

        return true;
    }

}
