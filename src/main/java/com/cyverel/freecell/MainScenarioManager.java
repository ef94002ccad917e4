/*
 * Advances the main menu's animation one frame per update call. It first rebuilds the list of
 * drawn object ids from the renderer's flag bitmask, then steps a scenario state machine and
 * returns the new state. States run 0 (scatter the cards) to 1 (wait until cards and buttons stop)
 * to 2 (idle). States 10–17 send the cards off, 10 and 11 also moving the buttons, and 100 places
 * the spinner and then waits in 101. Every call also positions and bounces the arrow, which is
 * object 7.
 */
package com.cyverel.freecell;

public class MainScenarioManager extends ScenarioManager {
    private static final String LOG_TAG = "javamaze";
    /**
     * arrowType 0 places the arrow at the login position and 1 at the cloud position.
     * stopCloudArrow, once set, freezes the bounce until a move bit clears it.
     */
    private int arrowType = 0;
    private boolean moveCloudArrowToUp = false, stopCloudArrow = false;
	private final int COMPONENT_FLAG_USER_LOGGED_IN = 2;
	private final int COMPONENT_FLAG_ON_GAME = 4;
	private final int COMPONENT_FLAG_LOGIN_ARROW_MOVE = 8;
	private final int COMPONENT_FLAG_CLOUD_ARROW_MOVE = 16;
	private final int COMPONENT_FLAG_CLOUD_ARROW_STOP = 32;
	private final int COMPONENT_FLAG_SPINNER = 64;


	public MainScenarioManager() {
        super();
    }

    @Override
    public int update(int scenario, int flag) {
    	// The component list must be rebuilt first, because the button helpers called by
    	// setScenario loop over objList.
    	setComponent(flag);
		return setScenario(scenario, flag);
    }

	private int setScenario(int scenario, int flag) {
		// Values with no case, such as the −1 passed during picking, are returned unchanged, and
		// only the arrow animation runs.
		switch (scenario) {
			case 0:
				setCard();
				resetButtonToGo();
				moveCloudArrowToUp = false;
				scenario = 1;
				break;
			case 2:
				break;
			case 1:
				if (doesButtonStop() && doesCardStop()) {
					resetCardScale();
					scenario = 2;
				}
				break;
			// Only 10 and 11 move the buttons; 12 to 17 move the cards alone.
			case 10:
			case 11:
				setCardToGo();
				setButtonToGo(scenario);
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				setCardToGo();
				break;
			case 100:
				setSpinner();
				scenario = 101;
				break;
			case 101:
				break;
		}

		// Position of the arrow object
		if (arrowType == 0) {
			goList.get(7).getVtx()[screen_mode].setX(45.0f);
		}
		else {
			if (screen_mode == 0) {
				goList.get(7).getVtx()[screen_mode].setX(675.0f);
			}
			else {
				goList.get(7).getVtx()[screen_mode].setX(1235.0f);
			}
		}

		// Bounce the arrow between 95 and 150
		if (!stopCloudArrow) {
			// Each step covers 15% of the remaining distance and snaps once within 5 units. For
			// example, y 100 heading for 150 moves 7.5 to 107.5. The stop latch is only checked at
			// the top, so a stopped arrow rests at 95.
			float z = goList.get(7).getVtx()[screen_mode].getY();

			if (moveCloudArrowToUp) {
				float dz = z - 95.0f;
				if (Math.abs(dz) < 5.0f) {
					z = 95.0f;
					moveCloudArrowToUp = false;
					if ((flag & COMPONENT_FLAG_CLOUD_ARROW_STOP) != 0) {
						stopCloudArrow = true;
					}
				} else {
					z -= dz * 0.15f;
				}
			}
			else {
				float dz = 150.0f - z;
				if (Math.abs(dz) < 5.0f) {
					z = 150.0f;
					moveCloudArrowToUp = true;
				} else {
					z += dz * 0.15f;
				}
			}
			goList.get(7).getVtx()[screen_mode].setY(z);
		}
		return scenario;
	}

	/**
	 * objList is cleared and refilled every frame: visible defaults, one of two user icons, the
	 * resume object when on a game, and the dim layer with spinner on top.
	 */
	private void setComponent(int flag) {
		objList.clear();
		add_default();
		if ((flag & COMPONENT_FLAG_USER_LOGGED_IN) == 0) {
			objList.add(hash_map.get("user_icon_unknown"));
		}
		else {
			objList.add(hash_map.get("user_icon_loggedin"));
		}
		if ((flag & COMPONENT_FLAG_ON_GAME) != 0) {
			objList.add(hash_map.get("resume"));
		}

		if ((flag & COMPONENT_FLAG_LOGIN_ARROW_MOVE) != 0) {
			arrowType = 0;
			stopCloudArrow = false;
		}
		if ((flag & COMPONENT_FLAG_CLOUD_ARROW_MOVE) != 0) {
			arrowType = 1;
			stopCloudArrow = false;
		}
		// Unlike the move bits, the stop bit does not clear the latch; it is set when the arrow
		// next reaches the top.
		if ((flag & COMPONENT_FLAG_CLOUD_ARROW_STOP) != 0) {
			arrowType = 1;
		}

		if ((flag & COMPONENT_FLAG_SPINNER) != 0) {
			objList.add(hash_map.get("dim_background"));
			objList.add(hash_map.get("spinner"));
		}
	}

	/**
	 * Objects 0 to 3 are treated as the cards throughout this class.
	 */
	private boolean doesCardStop() {
		for (int i = 0; i < 4; i++) {
			if (goList.get(i).getStatus().contains(GraphicsObject.GO_Status.STAT_SCALE) ||
					goList.get(i).getStatus().contains(GraphicsObject.GO_Status.STAT_ROTATE)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each card starts at a random spot between the left and right margins and between the title
	 * and resume objects, inset by one card height, with a random tilt of ±35° and a rotation
	 * transition. Its target is then pushed 40–200 units further out along the line from the
	 * canvas centre.
	 */
	private void setCard() {
		float[] end = new float[4];
		float w = Consts.Card.WIDTH [screen_mode];
		float h = Consts.Card.HEIGHT[screen_mode];
		float minX = w / 2.0f;
		float glWidth = Consts.System.GL_WIDTH[screen_mode];
		float centerX = glWidth / 2.0f;
		// height is the canvas height held by ScenarioManager.
		float centerZ = height / 2.0f;
		GraphicsObject title = goList.get(hash_map.get("title"));
		float minZ = title.getVtx()[screen_mode].getY() + title.getVtx()[screen_mode].getH() / 2.0f + h;
		GraphicsObject resume = goList.get(hash_map.get("resume"));
		float maxZ = resume.getVtx()[screen_mode].getY() - resume.getVtx()[screen_mode].getH() / 2.0f - h;

		for (int i = 0; i < 4; i++) {
			float x = (float)(Math.random() * (glWidth - w)) + minX;
			float z = (float)(Math.random() * (maxZ - minZ)) + minZ;

			int dir = (Math.random() < 0.5) ? -1 : 1;
			float angle = (float)(Math.random() * 70.0) - 35.0f;
			end[3] = end[0] = angle;
			end[1] = end[0] + dir * 30;
			end[2] = 0.08f;

			goList.get(i).updateVtx(screen_mode, x, z);
			goList.get(i).setRotate(end);
			goList.get(i).setTransitionRotate();

			// Push the card away from the center
			if (30.0f < Math.abs(centerX - x)) {
				float a = (z - centerZ) / (x - centerX);
				float b = centerZ - a * centerX;
				// A shallow line (|a| < 1) is stepped along x, a steep one along z. This keeps the
				// step bounded; for example, x 100 left of centre and z 50 above it gives a = 0.5,
				// so x moves left and z follows the line.
				if (Math.abs(a) < 1.0f) {
					float gap = (float) (Math.random() * 160.0) + 40.0f;
					if (x < centerX) {
						gap *= -1.0f;
					}
					x += gap;
					z = a * x + b;
				} else {
					float gap = (float) (Math.random() * 160.0) + 40.0f;
					if (z < centerZ) {
						gap *= -1.0f;
					}
					z += gap;
					x = (z - b) / a;
				}
			} else {
				// A card within 30 units of the vertical centre line would give a near-infinite
				// slope, so it is only pushed 40–100 units up or down.
				float gap = (float) (Math.random() * 60.0) + 40.0f;
				if (z < centerZ) {
					gap *= -1.0f;
				}
				z += gap;
			}
			goList.get(i).setVtxToGo(screen_mode, 0, x, z);

			goList.get(i).rollBackScale();
			goList.get(i).setTransitionScale();
		}
	}

	private void resetCardScale() {
		for (int i = 0; i < 4; i++) {
			goList.get(i).resetTransitionScale();
		}
	}

	private void setCardToGo() {
		for (int i = 0; i < 4; i++) {
			goList.get(i).setTransitionMove(0);
		}
	}

	/**
	 * Only objects 10 and 11 count as buttons here, and only if they are in this frame's list.
	 */
	private boolean doesButtonStop() {
		for (int i : objList) {
			if (9 < i && i < 12) {
				if (goList.get(i).getStatus().contains(GraphicsObject.GO_Status.STAT_MOVE)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The tapped button gets move 2 and the other button move 1.
	 */
	private void setButtonToGo(int scenario) {
		for (int i : objList) {
			if (i == scenario) {
				goList.get(i).setTransitionMove(2);
			}
			else if (9 < i && i < 12) {
				goList.get(i).setTransitionMove(1);
			}
		}
	}

	private void resetButtonToGo() {
		for (int i : objList) {
			if ( 9 < i && i < 12) {
				goList.get(i).setTransitionMove(0);
			}
		}
	}

	private void setSpinner() {
		int i = hash_map.get("spinner");
		goList.get(i).updateVtx(screen_mode, Consts.System.GL_WIDTH_HALF[screen_mode], height / 2.0f);
		goList.get(i).setTransitionRotate();
	}

	/**
	 * Ids are added in ascending order, which fixes the drawing order.
	 */
	private void add_default() {
		for (int i = 0; i < goListSize; i++) {
			if (! goList.get(i).getHidden()) {
				objList.add(i);
			}
		}
	}

	private void add_default_test2() {
		objList.add(0);
		objList.add(1);
		objList.add(2);
		objList.add(3);
		objList.add(15);
		objList.add(4);
		objList.add(8);
		objList.add(9);
		objList.add(10);
		objList.add(11);
		objList.add(12);
		objList.add(13);
		objList.add(14);
		objList.add(15);
		objList.add(5);
		objList.add(7);
	}

	/**
	 * Adds objects looked up by name in the order listed.
	 */
	private void add_default_test3() {
		objList.add(hash_map.get("card1"));
		objList.add(hash_map.get("card2"));
		objList.add(hash_map.get("card3"));
		objList.add(hash_map.get("card4"));
		objList.add(hash_map.get("off"));
		objList.add(hash_map.get("new_game"));
		objList.add(hash_map.get("achievement"));
		objList.add(hash_map.get("leaderboard"));
		objList.add(hash_map.get("options"));
		objList.add(hash_map.get("statistics"));
		objList.add(hash_map.get("console"));
		objList.add(hash_map.get("cloud"));
		objList.add(hash_map.get("title"));
	}

}
