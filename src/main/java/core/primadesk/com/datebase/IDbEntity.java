/*
 * Marker type with no members that bounds which classes BaseDao accepts.
 */
package core.primadesk.com.datebase;

public interface IDbEntity {
}
