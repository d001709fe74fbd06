package cordova.plugin.bakaan.tmsfmap.model;

/**
 * The filter option under the package's former name (csdnmap); the same as TmsfmapFilterModel.
 */
public class CsdnmapFilterModel extends TmsfmapFilterModel {
}
