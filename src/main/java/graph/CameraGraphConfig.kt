/*
 * A camera graph configuration type that declares no members.
 */
package graph

class CameraGraphConfig
