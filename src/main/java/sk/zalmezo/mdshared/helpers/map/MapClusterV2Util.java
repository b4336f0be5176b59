/*
 * Picks where to draw a map cluster's label among sixteen placements around its anchor, so that it
 * avoids nearby clusters and the screen edges. getPreferredPosition projects every cluster to
 * screen pixels through the shared static Map.googleMap projection. It then walks each other
 * cluster that isVisibleWithOffset accepts and finds the point of that cluster's footprint nearest
 * the current anchor. Candidates that would reach that point gain an overlap via insertOverlap,
 * weighted by getRectangle and calculateIntersection, and insertOffset records edge penalties. A
 * sort then yields the winner. Map.googleMap must be set before any call; getNearestValueToEdge is
 * a separate distance helper.
 */
package sk.zalmezo.mdshared.helpers.map;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.components.Map;

/**
 * All members are static and keep no state between calls. The one exception is RADIUS, and every
 * screen position is recomputed from Map.googleMap's projection each time it is needed.
 */
public class MapClusterV2Util {
    /**
     * Fixed when the class is initialised from Helper.convertDpToPixel(110f) cast to int. Only
     * half of it is used, as the margin in isVisibleWithOffset. It is public and non-final, so any
     * reassignment changes every later visibility check.
     */
    public static int RADIUS = (int) Helper.convertDpToPixel(110f);

    /**
     * Returns the smallest of four pixel distances from the marker's projected anchor to the
     * screen edges. The left and top edges are taken as 0, the right edge as northeast.x and the
     * bottom edge as southwest.y. Example: on a 1080x1920 screen, an anchor at (100, 500) gives
     * min(100, 980, 500, 1420) = 100. An anchor off screen to the left or top yields a negative x
     * or y, which then wins as the minimum.
     */
    public static double getNearestValueToEdge(MyStaticClusterV2 marker, Point northeast, Point southwest) {
        // Every method here dereferences Map.googleMap, so it must be non-null and hold a current
        // projection before any call.
        Point clusterPoint = Map.googleMap.getProjection().toScreenLocation(marker.getClusterPosition());
        // Starts from the distance to the left edge, assumed at x = 0. Each following test only
        // lowers the value, leaving the minimum.
        double value = clusterPoint.x;
        if ((Math.abs(clusterPoint.x - northeast.x)) < value) {
            value = Math.abs(clusterPoint.x - northeast.x);
        }
        if ((clusterPoint.y) < value) {
            value = clusterPoint.y;
        }
        if ((Math.abs(clusterPoint.y - southwest.y)) < value) {
            value = Math.abs(clusterPoint.y - southwest.y);
        }
        return value;
    }

    /**
     * True when the projected anchor lies strictly inside the screen box grown by RADIUS / 2 on
     * every side. Example: with RADIUS 330 and a 1080-wide screen, x must lie in (-165, 1245).
     * Clusters whose labels could still reach onto the screen are therefore considered as
     * neighbours.
     */
    private static boolean isVisibleWithOffset(MyStaticClusterV2 marker, Point northeast, Point southwest) {
        Point clusterPoint = Map.googleMap.getProjection().toScreenLocation(marker.getClusterPosition());
        return (clusterPoint.x > (southwest.x - (RADIUS * 0.5))) && (clusterPoint.x < (northeast.x + (RADIUS * 0.5)))
                && (clusterPoint.y > (northeast.y - (RADIUS * 0.5))) && (clusterPoint.y < (southwest.y + (RADIUS * 0.5)));
    }

    /**
     * position must be a valid index into clusters, because List.get throws otherwise. The cluster
     * at that index is the one being placed, and every other entry is a potential neighbour. Only
     * the enum value of the best candidate is returned; all counters live in a local list and are
     * discarded.
     */
    public static ClusterLabelFixPosition getPreferredPosition(List<MyStaticClusterV2> clusters, int position) {
        // The code treats northeast.x as the right screen edge and southwest.y as the bottom edge.
        // It takes the left and top edges as 0 both here and in the edge checks further down.
        Point northeast = Map.googleMap.getProjection().toScreenLocation(Map.googleMap.getProjection().getVisibleRegion().latLngBounds.northeast);
        Point southwest = Map.googleMap.getProjection().toScreenLocation(Map.googleMap.getProjection().getVisibleRegion().latLngBounds.southwest);

        MyStaticClusterV2 currentLabel = clusters.get(position);
        Point currentPoint = Map.googleMap.getProjection().toScreenLocation(currentLabel.getClusterPosition());

        // Each placement appears exactly once, which insertOverlap and insertOffset rely on when
        // they stop at the first match. Collections.sort is stable, so for full ties this
        // insertion order decides. For example, TOP_LEFT beats TOP_RIGHT when both score equally,
        // since both have priority 9.
        List<CPosition> cPositions = new ArrayList<>();
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_LEFT));//top left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_MIDDLE));//top middle
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_RIGHT));//top right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_LEFT));//bottom left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_MIDDLE));//bottom middle
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_RIGHT));//bottom right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.MIDDLE_LEFT));//middle left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.MIDDLE_RIGHT));//middle right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT));//top vertical middle left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT));//top vertical middle right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT));//bottom vertical middle left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT));//bottom vertical middle right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT));//top horizontal middle left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT));//top horizontal middle right
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT));//bottom horizontal middle left
        cPositions.add(new CPosition().setPosition(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT));//bottom horizontal middle right
        // Skips the cluster being placed and any neighbour outside the widened screen box. Each
        // remaining neighbour can only add to candidate counters and never removes anything.
        for (int i = 0; i < clusters.size(); i++) {
            if (i != position && isVisibleWithOffset(clusters.get(i), northeast, southwest)) {

                // xPoint and yPoint start at the neighbour's anchor. The branches below move them
                // to the point of the neighbour's footprint nearest the current anchor, and every
                // move is clamped so that it never passes currentPoint.
                Point nextPoint = Map.googleMap.getProjection().toScreenLocation(clusters.get(i).getClusterPosition());
                double xPoint = nextPoint.x;
                double yPoint = nextPoint.y;
                // A neighbour with no placed label keeps its bare anchor as nearest point unless
                // isOnceVehicle() is true. Only then is its marker size used.
                if (!clusters.get(i).hasLabelPreferredPosition()) {
                    if (clusters.get(i).isOnceVehicle()) {
                        // The neighbour is mutated through showPoint() whenever it is examined
                        // here, whether or not it ends up overlapping the current label.
                        clusters.get(i).showPoint();
                        // Shifts x by half the marker width toward the current anchor. Example:
                        // neighbour x = 500, marker width 60, current x = 480 gives 500 - 30 =
                        // 470. The clamp then sets it to 480, so dx becomes 0.
                        if (currentPoint.x <= xPoint) {
                            xPoint -= (clusters.get(i).getMarkerWidth() * 0.5);
                            if (currentPoint.x >= xPoint) {
                                xPoint = currentPoint.x;
                            }
                        } else if (currentPoint.x >= xPoint) {
                            xPoint += (clusters.get(i).getMarkerWidth() * 0.5);
                            if (currentPoint.x <= xPoint) {
                                xPoint = currentPoint.x;
                            }
                        }
                        // The marker is treated as reaching 0.7 of its height above the anchor and
                        // 0.3 below. Example: height 100 at y = 400 reaches up to 330 and down to
                        // 430, each clamped at currentPoint.y.
                        if (currentPoint.y <= yPoint) {
                            yPoint -= (clusters.get(i).getMarkerHeight() * 0.7);
                            if (currentPoint.y >= yPoint) {
                                yPoint = currentPoint.y;
                            }
                        } else if (currentPoint.y >= yPoint) {
                            yPoint += (clusters.get(i).getMarkerHeight() * 0.3);
                            if (currentPoint.y <= yPoint) {
                                yPoint = currentPoint.y;
                            }
                        }
                    }
                } else {
                    // For a neighbour with a placed label, this switch moves x by the share of
                    // that label's width that its placement's getLeft() value gives on the side
                    // facing the current anchor. The next switch does the same for y with
                    // getTop(). Example: TOP_HORIZONTAL_MIDDLE_LEFT (left 0.75) with label width
                    // 200 reaches 150 px left and 50 px right of its anchor.
                    switch (clusters.get(i).getLabelPosition()) {
                        case TOP_RIGHT:
                        case BOTTOM_RIGHT:
                        case MIDDLE_RIGHT:
                        case TOP_VERTICAL_MIDDLE_RIGHT:
                        case BOTTOM_VERTICAL_MIDDLE_RIGHT:
                            // Right-side labels extend only to the right of their anchor. When the
                            // current anchor is to the left, the neighbour's anchor is already its
                            // nearest point and x stays unchanged.
                            if (currentPoint.x > xPoint) {
                                xPoint += clusters.get(i).getLabelWidth();
                                if (currentPoint.x < xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            }
                            break;

                        case TOP_LEFT:
                        case BOTTOM_LEFT:
                        case MIDDLE_LEFT:
                        case TOP_VERTICAL_MIDDLE_LEFT:
                        case BOTTOM_VERTICAL_MIDDLE_LEFT:
                            // Mirror of the right-side case: the label extends only leftwards, so
                            // x moves only when the current anchor lies to the left.
                            if (currentPoint.x < xPoint) {
                                xPoint -= clusters.get(i).getLabelWidth();
                                if (currentPoint.x > xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            }
                            break;
                        // Half the width on each side. When currentPoint.x equals xPoint the else
                        // branch adds and the clamp pulls x straight back, so the result is still
                        // currentPoint.x.
                        case TOP_MIDDLE:
                        case BOTTOM_MIDDLE:
                            if (currentPoint.x < xPoint) {
                                xPoint -= (clusters.get(i).getLabelWidth() * 0.5);
                                if (currentPoint.x > xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            } else {
                                xPoint += (clusters.get(i).getLabelWidth() * 0.5);
                                if (currentPoint.x < xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            }
                            break;
                        // Three quarters of the width to the left, one quarter to the right,
                        // matching getLeft() = 0.75.
                        case TOP_HORIZONTAL_MIDDLE_LEFT:
                        case BOTTOM_HORIZONTAL_MIDDLE_LEFT:
                            if (currentPoint.x < xPoint) {
                                xPoint -= (clusters.get(i).getLabelWidth() * 0.75);
                                if (currentPoint.x > xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            } else {
                                xPoint += (clusters.get(i).getLabelWidth() * 0.25);
                                if (currentPoint.x < xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            }
                            break;
                        // One quarter to the left and three quarters to the right, matching
                        // getLeft() = 0.25.
                        case TOP_HORIZONTAL_MIDDLE_RIGHT:
                        case BOTTOM_HORIZONTAL_MIDDLE_RIGHT:
                            if (currentPoint.x < xPoint) {
                                xPoint -= (clusters.get(i).getLabelWidth() * 0.25);
                                if (currentPoint.x > xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            } else {
                                xPoint += (clusters.get(i).getLabelWidth() * 0.75);
                                if (currentPoint.x < xPoint) {
                                    xPoint = currentPoint.x;
                                }
                            }
                            break;
                    }

                    // Vertical counterpart: y moves by the share of the neighbour's label height
                    // above or below its anchor that getTop() gives. For example, MIDDLE_* (top
                    // 0.5) reaches half the height each way.
                    switch (clusters.get(i).getLabelPosition()) {
                        case MIDDLE_LEFT:
                        case MIDDLE_RIGHT:
                            if (currentPoint.y < yPoint) {
                                yPoint -= (clusters.get(i).getLabelHeight() * 0.5);
                                if (currentPoint.y > yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            } else {
                                yPoint += (clusters.get(i).getLabelHeight() * 0.5);
                                if (currentPoint.y < yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            }
                            break;
                        case BOTTOM_LEFT:
                        case BOTTOM_MIDDLE:
                        case BOTTOM_RIGHT:
                        case BOTTOM_HORIZONTAL_MIDDLE_LEFT:
                        case BOTTOM_HORIZONTAL_MIDDLE_RIGHT:
                            // Bottom placements reach the full label height downward and nothing
                            // upward, so y moves only when the current anchor is below.
                            if (currentPoint.y > yPoint) {
                                yPoint += clusters.get(i).getLabelHeight();
                                if (currentPoint.y < yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            }
                            break;
                        case TOP_RIGHT:
                        case TOP_MIDDLE:
                        case TOP_LEFT:
                        case TOP_HORIZONTAL_MIDDLE_LEFT:
                        case TOP_HORIZONTAL_MIDDLE_RIGHT:

                            // Top placements reach the full height upward, so y moves only when
                            // the current anchor is above the neighbour.
                            if (currentPoint.y < yPoint) {
                                yPoint -= clusters.get(i).getLabelHeight();
                                if (currentPoint.y > yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            }
                            break;
                        case TOP_VERTICAL_MIDDLE_RIGHT:
                        case TOP_VERTICAL_MIDDLE_LEFT:
                            // Three quarters of the height above the anchor and one quarter below,
                            // matching getTop() = 0.75.
                            if (currentPoint.y < yPoint) {
                                yPoint -= (clusters.get(i).getLabelHeight() * 0.75);
                                if (currentPoint.y > yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            } else {
                                yPoint += (clusters.get(i).getLabelHeight() * 0.25);
                                if (currentPoint.y < yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            }
                            break;
                        case BOTTOM_VERTICAL_MIDDLE_RIGHT:
                        case BOTTOM_VERTICAL_MIDDLE_LEFT:
                            // One quarter of the height above the anchor and three quarters below,
                            // matching getTop() = 0.25.
                            if (currentPoint.y < yPoint) {
                                yPoint -= (clusters.get(i).getLabelHeight() * 0.25);
                                if (currentPoint.y > yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            } else {
                                yPoint += (clusters.get(i).getLabelHeight() * 0.75);
                                if (currentPoint.y < yPoint) {
                                    yPoint = currentPoint.y;
                                }
                            }
                            break;
                    }
                }

                // Because of the clamps, dx or dy is 0 whenever the current anchor falls inside
                // the neighbour's reach on that axis.
                double dx = Math.abs(currentPoint.x - xPoint);
                double dy = Math.abs(currentPoint.y - yPoint);
                // Built once per neighbour and reused as the second rectangle for every candidate
                // intersection below.
                Rect nextRectangle = getRectangle(clusters.get(i), null);
                // Candidates are scored only when the nearest neighbour point lies within one
                // label width and one label height of the current anchor. Example: width 200,
                // height 60, dx 40, dy 20, neighbour up-left. TOP_LEFT counts, as do TOP_MIDDLE
                // (40 ≤ 100), TOP_HORIZONTAL_MIDDLE_RIGHT (40 ≤ 50) and TOP_HORIZONTAL_MIDDLE_LEFT
                // (40 ≤ 150). MIDDLE_LEFT (20 ≤ 30) and TOP_VERTICAL_MIDDLE_LEFT (20 ≤ 45) count
                // too; BOTTOM_VERTICAL_MIDDLE_LEFT (20 > 15) does not.
                if (dx <= currentLabel.getLabelWidth() && dy <= currentLabel.getLabelHeight()) {
                    // Neighbour point up and to the left. The four quadrant tests use non-strict
                    // comparisons, so with dx = 0 both left and right blocks run and with dy = 0
                    // both top and bottom blocks run. A candidate such as TOP_MIDDLE or
                    // MIDDLE_LEFT can then gain two overlaps from one neighbour.
                    if (currentPoint.x >= xPoint && currentPoint.y >= yPoint) {
                        //top left
                        insertOverlap(ClusterLabelFixPosition.TOP_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_LEFT), nextRectangle));
                        // Each threshold below is the share of the current label that the
                        // candidate places toward the neighbour. TOP_MIDDLE reaches half the width
                        // to the left, TOP_HORIZONTAL_MIDDLE_RIGHT a quarter and
                        // TOP_HORIZONTAL_MIDDLE_LEFT three quarters. A closer neighbour therefore
                        // hits more candidates.
                        if (dx <= currentLabel.getLabelWidth() * 0.5) {
                            //top middle
                            insertOverlap(ClusterLabelFixPosition.TOP_MIDDLE, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_MIDDLE), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.25) {
                            //top horizontal middle right
                            insertOverlap(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.75) {
                            //top horizontal middle left
                            insertOverlap(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT), nextRectangle));
                        }
                        // Same rule vertically: MIDDLE_LEFT reaches half the height upward,
                        // TOP_VERTICAL_MIDDLE_LEFT three quarters and BOTTOM_VERTICAL_MIDDLE_LEFT
                        // one quarter.
                        if (dy <= currentLabel.getLabelHeight() * 0.50) {
                            //middle left
                            insertOverlap(ClusterLabelFixPosition.MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.MIDDLE_LEFT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.75) {
                            //top vertical middle left
                            insertOverlap(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.25) {
                            //bottom vertical middle left
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT), nextRectangle));
                        }
                    }
                    // Neighbour point down and to the left. The vertical shares flip:
                    // BOTTOM_VERTICAL_MIDDLE_LEFT reaches three quarters of the height downward
                    // and TOP_VERTICAL_MIDDLE_LEFT one quarter.
                    if (currentPoint.x >= xPoint && currentPoint.y <= yPoint) {
                        //bottom left
                        insertOverlap(ClusterLabelFixPosition.BOTTOM_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_LEFT), nextRectangle));
                        if (dx <= currentLabel.getLabelWidth() * 0.5) {
                            //bottom middle
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_MIDDLE, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_MIDDLE), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.25) {
                            //bottom horizontal middle right
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.75) {
                            //bottom horizontal middle left
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.50) {
                            //middle left
                            insertOverlap(ClusterLabelFixPosition.MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.MIDDLE_LEFT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.75) {
                            //bottom vertical middle left
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.25) {
                            //top vertical middle left
                            insertOverlap(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT), nextRectangle));
                        }
                    }
                    // Neighbour point up and to the right. The horizontal shares flip:
                    // TOP_HORIZONTAL_MIDDLE_LEFT reaches a quarter of the width rightward and
                    // TOP_HORIZONTAL_MIDDLE_RIGHT three quarters.
                    if (currentPoint.x <= xPoint && currentPoint.y >= yPoint) {
                        //top right
                        insertOverlap(ClusterLabelFixPosition.TOP_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_RIGHT), nextRectangle));
                        if (dx <= currentLabel.getLabelWidth() * 0.5) {
                            //top middle
                            insertOverlap(ClusterLabelFixPosition.TOP_MIDDLE, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_MIDDLE), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.25) {
                            //top horizontal middle left
                            insertOverlap(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.75) {
                            //top horizontal middle right
                            insertOverlap(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.50) {
                            //middle right
                            insertOverlap(ClusterLabelFixPosition.MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.75) {
                            //top vertical middle right
                            insertOverlap(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.25) {
                            //bottom vertical middle right
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT), nextRectangle));
                        }
                    }
                    // Neighbour point down and to the right, combining both flips from the
                    // previous blocks.
                    if (currentPoint.x <= xPoint && currentPoint.y <= yPoint) {
                        //bottom right
                        insertOverlap(ClusterLabelFixPosition.BOTTOM_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_RIGHT), nextRectangle));
                        if (dx <= currentLabel.getLabelWidth() * 0.5) {
                            //bottom middle
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_MIDDLE, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_MIDDLE), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.25) {
                            //bottom horizontal middle left
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT), nextRectangle));
                        }
                        if (dx <= currentLabel.getLabelWidth() * 0.75) {
                            //bottom horizontal middle right
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.50) {
                            //middle right
                            insertOverlap(ClusterLabelFixPosition.MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.75) {
                            //bottom vertical middle right
                            insertOverlap(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT), nextRectangle));
                        }
                        if (dy <= currentLabel.getLabelHeight() * 0.25) {
                            //top vertical middle right
                            insertOverlap(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT, cPositions, calculateIntersection(getRectangle(currentLabel, ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT), nextRectangle));
                        }
                    }
                }
            }
        }
        //left
        if (currentPoint.x - currentLabel.getLabelWidth() < 0) {
            // insertOffset takes the vertical penalty first and the horizontal second, so (0, 1)
            // marks a horizontal edge clash. Example: x = 120, width 200 gives 120 - 200 < 0,
            // penalising the five fully left placements. 120 - 100 = 20 spares the middles, 120 -
            // 150 < 0 hits the *_HORIZONTAL_MIDDLE_LEFT pair, and 120 - 50 = 70 spares the *_RIGHT
            // pair.
            insertOffset(ClusterLabelFixPosition.TOP_LEFT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.BOTTOM_LEFT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.MIDDLE_LEFT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT, cPositions, 0, 1);
            // Each nested share is below the full width, so for a non-negative width an inner test
            // can only pass when the outer one does, and nesting loses no case.
            if (currentPoint.x - currentLabel.getLabelWidth() * 0.5 < 0) {
                insertOffset(ClusterLabelFixPosition.TOP_MIDDLE, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_MIDDLE, cPositions, 0, 1);
            }
            if (currentPoint.x - currentLabel.getLabelWidth() * 0.75 < 0) {
                insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT, cPositions, 0, 1);
            }
            if (currentPoint.x - currentLabel.getLabelWidth() * 0.25 < 0) {
                insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT, cPositions, 0, 1);
            }
        }

        //right
        if (currentPoint.x + currentLabel.getLabelWidth() > northeast.x) {
            // Mirror of the left check against northeast.x. The shares swap between the
            // HORIZONTAL_MIDDLE pairs because of which side each one extends toward.
            insertOffset(ClusterLabelFixPosition.TOP_RIGHT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.BOTTOM_RIGHT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.MIDDLE_RIGHT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT, cPositions, 0, 1);
            insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT, cPositions, 0, 1);
            if (currentPoint.x + currentLabel.getLabelWidth() * 0.5 > northeast.x) {
                insertOffset(ClusterLabelFixPosition.TOP_MIDDLE, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_MIDDLE, cPositions, 0, 1);
            }
            if (currentPoint.x + currentLabel.getLabelWidth() * 0.75 > northeast.x) {
                insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT, cPositions, 0, 1);
            }
            if (currentPoint.x + currentLabel.getLabelWidth() * 0.25 > northeast.x) {
                insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT, cPositions, 0, 1);
                insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT, cPositions, 0, 1);
            }
        }

        //top
        if (currentPoint.y - currentLabel.getLabelHeight() < 0) {
            // (1, 0) marks a vertical edge clash. A corner placement such as TOP_LEFT near the
            // top-left corner collects both penalties, for a total of 2.
            insertOffset(ClusterLabelFixPosition.TOP_LEFT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.TOP_MIDDLE, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.TOP_RIGHT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_LEFT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.TOP_HORIZONTAL_MIDDLE_RIGHT, cPositions, 1, 0);
            // TOP_VERTICAL_* reaches three quarters of the height up, MIDDLE_* half and
            // BOTTOM_VERTICAL_* one quarter, so each pair is tested at its own share.
            if (currentPoint.y - currentLabel.getLabelHeight() * 0.75 < 0) {
                insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT, cPositions, 1, 0);
            }
            if (currentPoint.y - currentLabel.getLabelHeight() * 0.5 < 0) {
                insertOffset(ClusterLabelFixPosition.MIDDLE_LEFT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.MIDDLE_RIGHT, cPositions, 1, 0);
            }
            if (currentPoint.y - currentLabel.getLabelHeight() * 0.25 < 0) {
                insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT, cPositions, 1, 0);
            }
        }

        //bottom
        if (currentPoint.y + currentLabel.getLabelHeight() > southwest.y) {
            // Bottom edge taken as southwest.y. The VERTICAL pairs swap shares here because
            // downward reach is the complement of upward reach.
            insertOffset(ClusterLabelFixPosition.BOTTOM_LEFT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.BOTTOM_MIDDLE, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.BOTTOM_RIGHT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_LEFT, cPositions, 1, 0);
            insertOffset(ClusterLabelFixPosition.BOTTOM_HORIZONTAL_MIDDLE_RIGHT, cPositions, 1, 0);
            if (currentPoint.y + currentLabel.getLabelHeight() * 0.75 > southwest.y) {
                insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_LEFT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.BOTTOM_VERTICAL_MIDDLE_RIGHT, cPositions, 1, 0);
            }
            if (currentPoint.y + currentLabel.getLabelHeight() * 0.5 > southwest.y) {
                insertOffset(ClusterLabelFixPosition.MIDDLE_LEFT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.MIDDLE_RIGHT, cPositions, 1, 0);
            }
            if (currentPoint.y + currentLabel.getLabelHeight() * 0.25 > southwest.y) {
                insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_RIGHT, cPositions, 1, 0);
                insertOffset(ClusterLabelFixPosition.TOP_VERTICAL_MIDDLE_LEFT, cPositions, 1, 0);
            }
        }

        // Candidates are ranked by fewest overlapping neighbours, then by the smallest edge
        // penalty (horizontalOffset + verticalOffset, 0 to 2), then by the smallest summed intersection
        // area, and last by the higher enum priority. The list always holds the sixteen entries
        // built above, so index 0 exists and the method always returns a position, even when every
        // candidate overlaps or touches an edge.
        Collections.sort(cPositions, new Comparator<CPosition>() {
            @Override
            public int compare(CPosition cPosition, CPosition t1) {
                if (cPosition.overlapCount < t1.overlapCount) {
                    return -1;
                } else if (cPosition.overlapCount > t1.overlapCount) {
                    return 1;
                } else {
                    if (cPosition.horizontalOffset + cPosition.verticalOffset < t1.horizontalOffset + t1.verticalOffset) {
                        return -1;
                    } else if (cPosition.horizontalOffset + cPosition.verticalOffset > t1.horizontalOffset + t1.verticalOffset) {
                        return 1;
                    } else if (cPosition.overlapSum < t1.overlapSum) {
                        return -1;
                    } else if (cPosition.overlapSum > t1.overlapSum) {
                        return 1;
                    } else if (cPosition.position.getPriority() > t1.position.getPriority()) {
                        return -1;
                    } else if (cPosition.position.getPriority() < t1.position.getPriority()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });



        // Index 0 is the winner after sorting.
        return cPositions.get(0).position;
    }

    /**
     * Each position appears once in the list, so the loop stops at the first match. Every
     * neighbour that reaches this point adds one to overlapCount and its intersection area to overlapSum.
     */
    private static void insertOverlap(ClusterLabelFixPosition position, List<CPosition> cPositions, double intersection) {
        for (CPosition cPosition : cPositions) {
            if (cPosition.position == position) {
                cPosition.overlapSum += intersection;
                cPosition.overlapCount++;
                break;
            }
        }
    }

    /**
     * Only ever raises the stored penalties to the given values and never lowers them. Repeated
     * calls for the same edge therefore leave a placement at 1 rather than adding up, and passing
     * 0 for one axis leaves that axis unchanged. Note the parameter order: vertical before
     * horizontal.
     */
    private static void insertOffset(ClusterLabelFixPosition position, List<CPosition> cPositions, int verticalSpend, int horizontalSpend) {
        for (CPosition cPosition : cPositions) {
            if (cPosition.position == position) {
                if (cPosition.horizontalOffset < horizontalSpend) {
                    cPosition.horizontalOffset = horizontalSpend;
                }
                if (cPosition.verticalOffset < verticalSpend) {
                    cPosition.verticalOffset = verticalSpend;
                }
                break;
            }
        }
    }


    /**
     * Area of the intersection of rect1 and rect2, or 0 when they do not overlap. For two 10x10
     * rectangles shifted 5 px apart horizontally: 5*10 = 50. A neighbour with no known footprint
     * gets a zero-area rect from getRectangle, which gives 0.
     */
    private static int calculateIntersection(Rect rect1, Rect rect2) {
        // Both rectangles must have left ≤ right and top ≤ bottom, as getRectangle builds them.
        // Rectangles that only share an edge give a width or height of 0 and hence area 0.
        return Math.max(0, Math.min(rect1.right, rect2.right) - Math.max(rect1.left, rect2.left)) *
                Math.max(0, Math.min(rect1.bottom, rect2.bottom) - Math.max(rect1.top, rect2.top));
    }
    /**
     * Returns a screen-pixel box for a cluster. With a placement, it gives the cluster's label box
     * at that placement relative to its anchor. With null, it gives the cluster's own footprint:
     * its placed label box, a centred marker box, or a single point.
     */
    private static Rect getRectangle(MyStaticClusterV2 cluster, ClusterLabelFixPosition labelPosition) {
        Point clusterPoint = Map.googleMap.getProjection().toScreenLocation(cluster.getClusterPosition());
        if (labelPosition != null) {
            switch (labelPosition) {
                case TOP_LEFT: {
                    // Rect takes (left, top, right, bottom). This box ends exactly at the anchor's
                    // corner, so it lies fully up and to the left.
                    return new Rect(clusterPoint.x - cluster.getLabelWidth(), clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x, clusterPoint.y);
                }
                case TOP_MIDDLE:
                    // The (int) casts truncate the fractional shares. Example: width 101 gives 50
                    // on each side, a box 100 px wide.
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y);

                // This box spans a quarter of the width left of the anchor and three quarters
                // right. Example: width 200 at x = 500 gives 450 to 650.
                case TOP_HORIZONTAL_MIDDLE_LEFT:
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.25), clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.75), clusterPoint.y);
                case TOP_HORIZONTAL_MIDDLE_RIGHT:
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.75), clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.25), clusterPoint.y);

                case TOP_RIGHT: {
                    return new Rect(clusterPoint.x, clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x + cluster.getLabelWidth(), clusterPoint.y);

                }
                // Centred vertically, with half the height above and below the anchor, and the
                // full width on one side.
                case MIDDLE_LEFT:
                    return new Rect(clusterPoint.x - cluster.getLabelWidth(), clusterPoint.y - (int) (cluster.getLabelHeight() * 0.5),
                            clusterPoint.x, clusterPoint.y + (int) (cluster.getLabelHeight() * 0.5));
                case MIDDLE_RIGHT:
                    return new Rect(clusterPoint.x, clusterPoint.y - (int) (cluster.getLabelHeight() * 0.5),
                            clusterPoint.x + cluster.getLabelWidth(), clusterPoint.y + (int) (cluster.getLabelHeight() * 0.5));
                case BOTTOM_LEFT: {
                    return new Rect(clusterPoint.x - cluster.getLabelWidth(), clusterPoint.y,
                            clusterPoint.x, clusterPoint.y + cluster.getLabelHeight());

                }
                case BOTTOM_MIDDLE: {
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y,
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y + cluster.getLabelHeight());
                }
                case BOTTOM_HORIZONTAL_MIDDLE_LEFT: {
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.25), clusterPoint.y,
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.75), clusterPoint.y + cluster.getLabelHeight());
                }
                case BOTTOM_HORIZONTAL_MIDDLE_RIGHT: {
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.75), clusterPoint.y,
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.25), clusterPoint.y + cluster.getLabelHeight());
                }
                case BOTTOM_RIGHT: {
                    return new Rect(clusterPoint.x, clusterPoint.y,
                            clusterPoint.x + cluster.getLabelWidth(), clusterPoint.y + cluster.getLabelHeight());

                }
                // This box spans a quarter of the height above the anchor and three quarters
                // below.
                case TOP_VERTICAL_MIDDLE_LEFT: {
                    return new Rect(clusterPoint.x - cluster.getLabelWidth(), clusterPoint.y - (int) (cluster.getLabelHeight() * 0.25),
                            clusterPoint.x, clusterPoint.y + (int) (cluster.getLabelHeight() * 0.75));
                }
                case TOP_VERTICAL_MIDDLE_RIGHT: {
                    return new Rect(clusterPoint.x, clusterPoint.y - (int) (cluster.getLabelHeight() * 0.25),
                            clusterPoint.x + cluster.getLabelWidth(), clusterPoint.y + (int) (cluster.getLabelHeight() * 0.75));
                }
                case BOTTOM_VERTICAL_MIDDLE_LEFT: {
                    return new Rect(clusterPoint.x - cluster.getLabelWidth(), clusterPoint.y - (int) (cluster.getLabelHeight() * 0.75),
                            clusterPoint.x, clusterPoint.y + (int) (cluster.getLabelHeight() * 0.25));
                }
                case BOTTOM_VERTICAL_MIDDLE_RIGHT: {
                    return new Rect(clusterPoint.x, clusterPoint.y - (int) (cluster.getLabelHeight() * 0.75),
                            clusterPoint.x + cluster.getLabelWidth(), clusterPoint.y + (int) (cluster.getLabelHeight() * 0.25));
                }
                // Uses the TOP_MIDDLE geometry. Every current constant has its own case, so this
                // only applies to a constant added without one.
                default: {
                    return new Rect(clusterPoint.x - (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y - cluster.getLabelHeight(),
                            clusterPoint.x + (int) (cluster.getLabelWidth() * 0.5), clusterPoint.y);
                }
            }
        } else {
            // Neighbour footprint: a placed label takes priority over the marker size.
            if (cluster.hasLabelPreferredPosition()) {
                return getRectangle(cluster, cluster.getLabelPosition());
            } else {
                if (cluster.isOnceVehicle()) {
                    // Vehicle markers get a box centred on the anchor, with half the width and
                    // half the height on each side.
                    return new Rect(clusterPoint.x - (int) (cluster.getMarkerWidth() * 0.5), clusterPoint.y - (int) (cluster.getMarkerHeight() * 0.5),
                            clusterPoint.x + (int) (cluster.getMarkerWidth() * 0.5), clusterPoint.y + (int) (cluster.getMarkerHeight() * 0.5));
                } else {
                    // Zero-area box, so calculateIntersection gives 0. Such a neighbour can still
                    // raise overlapCount through the dx and dy gate, while adding nothing to
                    // overlapSum.
                    return new Rect(clusterPoint.x, clusterPoint.y,
                            clusterPoint.x, clusterPoint.y);
                }
            }
        }
    }


    /**
     * Sixteen label placements. Each carries a stored name, a priority used as the final tie-break
     * when sorting, and top and left shares that match the fractions the neighbour switch uses.
     */
    public enum ClusterLabelFixPosition {
        /**
         * Priorities fall from 10 for TOP_MIDDLE down to 2 for the BOTTOM_HORIZONTAL pair.
         * Mirrored pairs share a value, so their order in the candidate list settles full ties.
         */
        TOP_MIDDLE("TOP_MIDDLE", 10, 1f, 0.5f),
        TOP_LEFT("TOP_LEFT", 9, 1f, 1f),
        TOP_RIGHT("TOP_RIGHT", 9, 1f, 0f),

        MIDDLE_LEFT("MIDDLE_LEFT", 8, 0.5f, 1f),
        MIDDLE_RIGHT("MIDDLE_RIGHT", 8, 0.5f, 0f),

        BOTTOM_MIDDLE("BOTTOM_MIDDLE", 7, 0f, 0.5f),
        BOTTOM_LEFT("BOTTOM_LEFT", 6, 0f, 1f),
        BOTTOM_RIGHT("BOTTOM_RIGHT", 6, 0f, 0f),

        TOP_VERTICAL_MIDDLE_LEFT("TOP_VERTICAL_MIDDLE_LEFT", 5, 0.75f, 1f),
        TOP_VERTICAL_MIDDLE_RIGHT("TOP_VERTICAL_MIDDLE_RIGHT", 5, 0.75f, 0f),
        BOTTOM_VERTICAL_MIDDLE_LEFT("BOTTOM_VERTICAL_MIDDLE_LEFT", 4, 0.25f, 1f),
        BOTTOM_VERTICAL_MIDDLE_RIGHT("BOTTOM_VERTICAL_MIDDLE_RIGHT", 4, 0.25f, 0f),


        TOP_HORIZONTAL_MIDDLE_LEFT("TOP_HORIZONTAL_MIDDLE_LEFT", 3, 1f, 0.75f),
        /**
         * The stored string here is spelled differently from the constant's name(), as is
         * BOTTOM_HORIZONTAL_MIDDLE_RIGHT's. Any lookup by getName() must use the stored spelling.
         */
        TOP_HORIZONTAL_MIDDLE_RIGHT("TOP_HORIZONTAL_MIIDLE_RIGHT", 3, 1f, 0.25f),
        BOTTOM_HORIZONTAL_MIDDLE_LEFT("BOTTOM_HORIZONTAL_MIDDLE_LEFT", 2, 0f, 0.75f),
        BOTTOM_HORIZONTAL_MIDDLE_RIGHT("BOTTOM_HORIZONTAL_MIIDLE_RIGHT", 2, 0f, 0.25f);


        private String name;
        private int priority;
        /**
         * Share of the label height that the neighbour switch reaches above the anchor: 1 for TOP
         * placements, 0 for BOTTOM placements.
         */
        private float top;
        /**
         * Share of the label width that the neighbour switch reaches left of the anchor: 1 for
         * *_LEFT placements, 0 for *_RIGHT placements.
         */
        private float left;

        ClusterLabelFixPosition(String name, int priority, float top, float left) {
            this.name = name;
            this.priority = priority;
            this.top = top;
            this.left = left;
        }

        /**
         * Read by the sort comparator, where a higher value ranks first once all other keys tie.
         */
        public int getPriority() {
            return priority;
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        /**
         * Returns the constructor string, not the enum's name().
         */
        public String getName() {
            return name;
        }
    }

}
