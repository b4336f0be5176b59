/*
 * Builds a timeline grid of transports, with one row for each vehicle that has access to
 * transports and one column for each day in the date range held in the static dateFrom and dateTo
 * fields. A header row of day labels sits in its own HorizontalScrollView, and a scroll listener
 * keeps it in step with the grid's scroll view; the touched flag decides which of the two leads. A
 * custom View measures itself from the day count, the zoom factor and the row count. Each time it
 * draws, it paints the grid lines, the transport bars, the progress lines and a current-time line,
 * and it stores a hit rectangle in each transport. The grid's scroll view handles pinch zoom, a
 * drag past either edge that moves the range by three days and starts ConnectorTransports, and a
 * tap that finds the transport under the finger through the stored rectangles and starts
 * ConnectorTransport.
 */
package sk.zalmezo.mdshared.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Map;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Transport;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorTransport;
import sk.zalmezo.mdshared.requester.ConnectorTransports;

public class Transports extends Component {

    /**
     * Passes the layout resource to the superclass, then sets up the static range only if it is
     * still null, so later instances keep a range that earlier swipes moved. The default runs from
     * midnight two days back to 23:59:59 two days ahead: on a Wednesday that is Monday 00:00:00 to
     * Friday 23:59:59, which gives five day columns.
     */
    public Transports(){
        super(R.layout.component_transports);
        if (dateFrom == null){
            dateFrom = Calendar.getInstance();
            dateFrom.add(Calendar.DAY_OF_MONTH, -2);
            dateFrom.set(Calendar.HOUR_OF_DAY, 0);
            dateFrom.set(Calendar.MINUTE, 0);
            dateFrom.set(Calendar.SECOND, 0);
        }
        if (dateTo == null){
            dateTo = Calendar.getInstance();
            dateTo.add(Calendar.DAY_OF_MONTH, 2);
            dateTo.set(Calendar.HOUR_OF_DAY, 23);
            dateTo.set(Calendar.MINUTE, 59);
            dateTo.set(Calendar.SECOND, 59);
        }

    }
    /**
     * The start and end of the range shown, shared by every instance. Grid drawing reads them, the
     * swipe handling in the grid scroll view changes them, and their millisecond values go to
     * ConnectorTransports.
     */
    public static Calendar dateFrom;
    public static Calendar dateTo;

    /**
     * Horizontal zoom applied to the day cell width; the pinch handler keeps it between 1 and 3.
     * oldScaleX and pointerX hold the scale and the finger gap at the moment a pinch begins.
     */
    private float scaleX = 1;
    private float oldScaleX = 1;
    private float pointerX;
    /**
     * X of the last ACTION_DOWN; a move is compared against it to tell a drag past the scroll
     * edge.
     */
    private float scrollX;

    /**
     * Set to 2 when a second finger first appears, and back to 1 after every event that is not a
     * pinch move, so each new two-finger gesture takes a fresh baseline.
     */
    private int pointerCount;
    private float oldX;
    private float oldY;
    /**
     * True after the header row was touched and false after the grid was touched; the scroll
     * listener makes the last touched scroll view the leader.
     */
    private boolean touched = false;
    /**
     * Static so that a view rebuilt by a later getView call can return to the same scroll offsets
     * in the posted runnable at the end of getView.
     */
    public static int scrollPosHorz;
    public static int scrollPosHorzGrid;
    public static int scrollPosVert;


    /**
     * Builds the whole hierarchy inside the root view from the superclass, which is cast to
     * LinearLayout: first the caption row, then a vertical ScrollView that holds the vehicle
     * column beside the grid's horizontal scroller.
     */
    @Override
    public View getView(ViewGroup root) {
        super.getView(root);

        // Sizes are given in dp and converted to pixels, so the cell sizes follow screen density.
        int padding = (int) Helper.convertDpToPixel(5);
        final int cellWidth = (int)(Helper.convertDpToPixel(100));
        final int cellHeight = (int)(Helper.convertDpToPixel(30));
        final int lineWidth = (int) Helper.convertDpToPixel(1);

        // Corner cell above the vehicle column. It keeps the unscaled cellWidth so it lines up
        // with the vehicle labels, and it draws a gray border at x = width - 1.
        TextView textViewDayCaption = new AppCompatTextView(ActivityMD.getActivity()){
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                //rysuje ciarky na konci
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));
                paint.setStrokeWidth(lineWidth);
                canvas.drawLine(canvas.getWidth() - 1, 0, canvas.getWidth() - 1, canvas.getHeight(), paint);
            }
        };
        textViewDayCaption.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));

        textViewDayCaption.setTextSize(13);
        textViewDayCaption.setText(ActivityMD.getActivity().getString(R.string.day));
        textViewDayCaption.setGravity(Gravity.CENTER);
        textViewDayCaption.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));

        // The caption row holds the fixed corner cell, then the header scroller, which takes the
        // rest of the width.
        LinearLayout linearCaption = new LinearLayout(ActivityMD.getActivity());
        linearCaption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearCaption.setBackgroundColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.actionbar));
        linearCaption.setOrientation(LinearLayout.HORIZONTAL);
        linearCaption.addView(textViewDayCaption);

        final HorizontalScrollView headerScroll = new HorizontalScrollView(ActivityMD.getActivity());
        headerScroll.setHorizontalScrollBarEnabled(false);
        headerScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearCaption.addView(headerScroll);


        // Holds one label for each day; the pinch handler resizes these children.
        LinearLayout datesViewPanel = new LinearLayout(ActivityMD.getActivity());
        datesViewPanel.setOrientation(LinearLayout.HORIZONTAL);
        headerScroll.addView(datesViewPanel);

        String[] daysOfWeek =  ActivityMD.getActivity().getResources().getStringArray(R.array.days_of_week);

        // Steps one day at a time from dateFrom while the date is not past dateTo. With Monday
        // 00:00:00 to Friday 23:59:59 it runs five times and stops at Saturday 00:00:00; the count
        // also sets the width of the grid.
        int datessCount = 0;
        Calendar dateCur = Calendar.getInstance();
        dateCur.setTimeInMillis(dateFrom.getTimeInMillis());
        while (dateCur.getTimeInMillis() <= dateTo.getTimeInMillis()){
            datessCount ++;
            String dayOfWeek = "";
            // Maps the Calendar weekday constant to an index with Monday first, so the
            // days_of_week array needs at least seven entries in that order.
            switch (dateCur.get(Calendar.DAY_OF_WEEK)){
                case Calendar.MONDAY: dayOfWeek = daysOfWeek[0]; break;
                case Calendar.TUESDAY: dayOfWeek = daysOfWeek[1]; break;
                case Calendar.WEDNESDAY: dayOfWeek = daysOfWeek[2]; break;
                case Calendar.THURSDAY: dayOfWeek = daysOfWeek[3]; break;
                case Calendar.FRIDAY: dayOfWeek = daysOfWeek[4]; break;
                case Calendar.SATURDAY: dayOfWeek = daysOfWeek[5]; break;
                case Calendar.SUNDAY: dayOfWeek = daysOfWeek[6]; break;
            }
            TextView textView = new AppCompatTextView(ActivityMD.getActivity()){
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    //rysuje ciarky na konci
                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));
                    paint.setStrokeWidth(lineWidth);
                    canvas.drawLine(canvas.getWidth() - 1, 0, canvas.getWidth() - 1, canvas.getHeight(), paint);
                }
            };
            // The width uses the current scaleX, so a rebuilt view starts at the last zoom of this
            // instance.
            textView.setLayoutParams(new LinearLayout.LayoutParams((int)(cellWidth * scaleX), cellHeight));
            textView.setTextSize(13);
            textView.setText(dayOfWeek + " " + Helper.getDateAsShortestText(dateCur.getTimeInMillis()));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
            datesViewPanel.addView(textView);

            dateCur.add(Calendar.DATE, 1);
        }
        // The panel width is set to scaled cell width times day count, the same formula the grid's
        // onMeasure uses, so both horizontal scrollers get the same scroll range. The params are
        // FrameLayout params because HorizontalScrollView lays out its child as a FrameLayout.
        datesViewPanel.setLayoutParams(new FrameLayout.LayoutParams((int)(cellWidth * scaleX) * datessCount, cellHeight));

        // Marks the header as the leading scroller and returns false, so the HorizontalScrollView
        // still receives and scrolls the gesture.
        datesViewPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touched = true;
                return false;
            }
        });

        ((LinearLayout)view).addView(linearCaption);

        // The vehicle column and the grid share this vertical scroller, so labels and rows always
        // move together vertically.
        final ScrollView verticalScrollView = new ScrollView(ActivityMD.getActivity());
        verticalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)view).addView(verticalScrollView);

        LinearLayout linearMatrix = new LinearLayout(ActivityMD.getActivity());
        linearMatrix.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearMatrix.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout linearVehicles = new LinearLayout(ActivityMD.getActivity());
        linearVehicles.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearVehicles.setOrientation(LinearLayout.VERTICAL);

        verticalScrollView.addView(linearMatrix);
        linearMatrix.addView(linearVehicles);

        // Only vehicles with transport access get a row. The grid drawing and tap hit-testing
        // repeat this same filter over the same list, so row order lines up as long as the list
        // order does not change between calls.
        int vehiclesCount = 0;
        for (Vehicle vehicle: Vehicle.getVehiclesAsArrayList()){
            if (vehicle.hasAccessToTransports.getValue()) {
                vehiclesCount ++;
                // Draws bottom, right and left borders, plus a six-line-wide state bar at the left
                // edge: red when transportState contains "stop.png", green when it contains
                // "driving.png", and none otherwise. The vehicle comes from the tag set below.
                TextView textViewVehicle = new AppCompatTextView(ActivityMD.getActivity()){
                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        //rysuje ciarky na konci
                        Paint paint = new Paint();
                        paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));
                        paint.setStrokeWidth(lineWidth);
                        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);
                        canvas.drawLine(canvas.getWidth() - 1, 0, canvas.getWidth() - 1, canvas.getHeight(), paint);
                        canvas.drawLine(0, 0, 0, canvas.getHeight(), paint);

                        Vehicle vehicle = (Vehicle)getTag();

                        if (vehicle.transportState.getValue().contains("stop.png")){
                            paint = new Paint();
                            paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.red));
                            paint.setStrokeWidth(lineWidth * 6);
                            canvas.drawLine(3, 0, 3, canvas.getHeight(), paint);
                        }
                        else  if (vehicle.transportState.getValue().contains("driving.png")){
                            paint = new Paint();
                            paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
                            paint.setStrokeWidth(lineWidth * 6);
                            canvas.drawLine(3, 0, 3, canvas.getHeight(), paint);

                        }

                    }
                };
                // The marquee needs single line, ellipsize MARQUEE and the selected state before a
                // long registration value scrolls.
                textViewVehicle.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
                textViewVehicle.setBackgroundColor(Color.WHITE);
                textViewVehicle.setText(" " + vehicle.ecv.getValue());
                textViewVehicle.setPadding(padding,0,0,0);
                textViewVehicle.setSingleLine();
                textViewVehicle.setTextSize(13);
                textViewVehicle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textViewVehicle.setMaxLines(1);
                textViewVehicle.setSelected(true);
                textViewVehicle.setGravity(Gravity.CENTER_VERTICAL);
                textViewVehicle.setTag(vehicle);
                linearVehicles.addView(textViewVehicle);
            }
        }
        // Copies the counts into locals that the anonymous View can capture.
        int vehiclessCount = vehiclesCount;
        int datessCount2 = datessCount;

        // The drawing surface of the timeline. All positions come from the canvas size, so a
        // change in scaleX followed by a new layout rescales every bar.
        View viewGrid = new View(ActivityMD.getActivity()){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Ignores the parent's measure specs and returns days × scaled cell width by
                // vehicles × cell height. For example, at density 2 with 5 days and scale 1.5 the
                // width is 5 × 300 = 1500 px.
                setMeasuredDimension(datessCount2 * (int)(cellWidth * scaleX), vehiclessCount * cellHeight);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                //vykreslenie ciarok v mriezke
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));
                paint.setStrokeWidth(lineWidth);
                // Row and column lines fall at size / count × (index + 1) - 1 using integer
                // division. A height of 600 with 10 vehicles puts row lines at 59, 119, 179 and so
                // on.
                for (int i = 0; i < vehiclessCount; i ++){
                    for (int j = 0; j < datessCount2; j ++){
                        //horizontalna ciarka
                        canvas.drawLine(0, canvas.getHeight() / vehiclessCount * (i + 1) - 1, canvas.getWidth(), canvas.getHeight() / vehiclessCount * (i + 1) - 1, paint);
                        //vertikalna ciarka
                        canvas.drawLine(canvas.getWidth() / datessCount2 * (j + 1) - 1, 0, canvas.getWidth() / datessCount2 * (j + 1) - 1, canvas.getHeight(), paint);
                    }
                }

                // zobrazeny rozsah ktory sa vykresli je dateFor - datTo- scrolX
                // ale universal je diff DateTo - dateFor. Takze ak scrollX by sa zmenilo tak sa graf aj transoprt zmeni. ak dateTo alebo dateFrom ze uzivatel nastavi tak tiez sa zobrazeny rozsah zmeni a teda zmengi a aj sirka transportu

                long maxTimeDiffPrev = 0;
                // Rows are counted with the same access filter as the labels. maxTimeDiffPrev
                // carries the previous transport's timeDifference into the collisionPrev test of
                // the next one.
                int vehicleNum = 0;
                for (Vehicle vehicle: Vehicle.getVehiclesAsArrayList()){
                    if (vehicle.hasAccessToTransports.getValue()) {
                        // 0 draws the bar over the full row, 1 in its upper half and 2 in its
                        // lower half. It resets for each vehicle and carries from one transport to
                        // the next within a vehicle.
                        int position = 0; //0 stred, 1 hore , 2 dole   dana pozicia vyzaduje priebezne zmenu v prepocitavni transportov s klasickou poziciou kedy sa predoslo vozila kontroluje

                        // The alternation between half rows depends on the order in which this map
                        // yields its entries.
                        for (Map.Entry<String,Transport> transportEntry: vehicle.transports.getTransportsList().entrySet()){
                            Transport transport = transportEntry.getValue();

                            // Pixels per millisecond of the range. For example, a 1000 px canvas
                            // over five days (about 432,000,000 ms) gives about 8.3 px per hour.
                            double scale = (double)canvas.getWidth() / (double)(dateTo.getTimeInMillis() - dateFrom.getTimeInMillis());
                            // xPos is the planned start, xIntent the planned end, and xRealValue
                            // the planned end pushed by timeDifference. All three are offsets from
                            // dateFrom, scaled to pixels below.
                            long xPosT = (transport.dateFrom.getValue() - dateFrom.getTimeInMillis());
                            long xIntentT = transport.dateTo.getValue();
                            long xRealT = dateFrom.getTimeInMillis();
                            long xRealValueT = transport.dateTo.getValue() + transport.timeDifference.getValue() - dateFrom.getTimeInMillis();


                            double xPos = xPosT * scale;
                            double xIntent = (xIntentT - xRealT) * scale;
                            double xRealValue = xRealValueT * scale;


                            // The progress line ends at the fraction distance / routeDistance of
                            // the span xPos..xRealValue. With xPos 100, xRealValue 300, distance
                            // 30 and routeDistance 120 it ends at 100 + 200 × 0.25 = 150. A zero
                            // routeDistance gives 0, which suppresses the line.
                            double xRealValueEnd = 0;
                            if (transport.routeDistance.getValue() != 0) {
                                xRealValueEnd = xPos + (xRealValue - xPos) * transport.distance.getValue() / transport.routeDistance.getValue();
                            }
                            else
                                xRealValueEnd = 0;

                            // Caps the progress at the end of the bar when distance exceeds
                            // routeDistance.
                            if (xRealValueEnd > xRealValue)
                                xRealValueEnd = xRealValue;

                            // A transport moves to a half row when its nonzero collisionNext is
                            // below its own timeDifference, or its nonzero collisionPrev is below
                            // the previous transport's timeDifference. Consecutive hits alternate
                            // 1, 2, 1, and a transport that does not qualify returns to the full
                            // row.
                            if ((transport.collisionNext.getValue() != 0 && transport.collisionNext.getValue() < transport.timeDifference.getValue())
                                    || (transport.collisionPrev.getValue() != 0 && transport.collisionPrev.getValue() < maxTimeDiffPrev))
                            {
                                if (position == 0) position = 1;
                                else if (position == 1) position = 2;
                                else if (position == 2) position = 1;
                            }
                            else
                                position = 0;

                            // Stored after the test, so the next transport is compared with this
                            // one.
                            maxTimeDiffPrev = transport.timeDifference.getValue();

                            //vykreslenie planovaneho tranportu v zlatej farbe
                            paint = new Paint();
                            paint.setStrokeWidth(lineWidth);
                            paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.lightyellow));
                            if (position == 0) {
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float) xRealValue, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                            }
                            else
                            if (position == 1){
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float) xRealValue, (float)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), paint);
                            }
                            else {
                                canvas.drawRect((float) xPos, (float)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), (float) xRealValue, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                            }

                            //vykreslenie zamyslej sivou s danym poctom alarmov
                            if (transport.real.getValue()) {
                                if (transport.alarms.getValue() > 0) paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.lightred));
                                else paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.white));
                            }
                            else
                                paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));

                            if (position == 0) {
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float) xIntent, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                            }
                            else if (position == 1){
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float) xIntent, (float)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), paint);
                            }
                            else {
                                canvas.drawRect((float) xPos, (float)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), (float) xIntent, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                            }

                            //green line ukazujuca uskutocneny transport
                            if (xRealValueEnd != 0) {
                                paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
                                paint.setStrokeWidth(lineWidth * 2);
                                if (position == 0) {
                                    canvas.drawLine((float) xPos, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, (float) xRealValueEnd, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, paint);
                                } else if (position == 1) {
                                    canvas.drawLine((float) xPos, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, (float) xRealValueEnd, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, paint);
                                } else {
                                    canvas.drawLine((float) xPos, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, (float) xRealValueEnd, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 4, paint);
                                }
                            }

                            // Gray STROKE outline over the full pushed span. The same bounds are
                            // saved as transport.rect in grid coordinates, and the tap handler in
                            // onTouchEvent tests against them, so hits follow the most recent
                            // draw.
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.gray));
                            paint.setStrokeWidth(lineWidth);
                            if (position == 0){
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float)xRealValue, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                                // vytvori mu aj rectangle pre zistenie na view
                                transport.rect = new Rect((int) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (int) xRealValue, (int) (canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1));
                            }
                            else if (position == 1){
                                canvas.drawRect((float) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (float)xRealValue, (float)(canvas.getHeight() / vehiclessCount *  (vehicleNum + 0.5) - 1), paint);
                                // vytvori mu aj rectangle pre zistenie na view
                                transport.rect = new Rect((int) xPos, canvas.getHeight() / vehiclessCount * vehicleNum - 1, (int) xRealValue, (int) (canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1));
                            }
                            else {
                                canvas.drawRect((float) xPos, (float)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), (float)xRealValue, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1, paint);
                                // vytvori mu aj rectangle pre zistenie na view
                                transport.rect = new Rect((int) xPos, (int)(canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), (int) xRealValue, canvas.getHeight() / vehiclessCount * (vehicleNum + 1) - 1);
                            }

                            // The label is the customer name, or the transport number when the
                            // name is an empty string.
                            String title = "";
                            paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.darkgray));
                            title = transport.customerName.getValue();
                            if (title.equals("")) title = transport.number.getValue();

                            //vykreslenie nazvu zakaznika alebo cisla
                            paint.setTextSize(Helper.convertDpToPixel(13));
                            paint.setAntiAlias(true);
                            paint.setStrokeWidth(0);

                            //ukaze len nazov ktory je vo viditelnej oblasti
                            if (xPos < scrollPosHorzGrid)
                                xPos = scrollPosHorzGrid;

                                // The start is clamped to the current horizontal scroll only after
                                // the rectangles are drawn, so a bar that begins off-screen keeps
                                // its label at the left edge of the visible area. breakText counts
                                // how many characters fit between that point and the bar end, less
                                // 10 px, and drawText draws only that many.
                                int charNumber = paint.breakText(title, true, (float)xRealValue - (float) xPos - 10, null) ;
                            // Baselines are raw pixel offsets: 15 px below the row middle for full
                            // rows, 30 px below the row top for the upper half, and 30 px below
                            // the row middle for the lower half.
                            if (position == 0)
                                canvas.drawText(title + (title.length() > charNumber ? "..." : ""), 0, charNumber, (float) xPos + 5, 15 + (float) (canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), paint);
                            else if (position == 1){
                                canvas.drawText(title + (title.length() > charNumber ? "..." : ""), 0, charNumber, (float) xPos + 5, 30 + (float) (canvas.getHeight() / vehiclessCount * (vehicleNum + 0) - 1), paint);

                            }
                            else {
                                canvas.drawText(title + (title.length() > charNumber ? "..." : ""), 0, charNumber, (float) xPos + 5, 30 + (float) (canvas.getHeight() / vehiclessCount * (vehicleNum + 0.5) - 1), paint);
                            }

                            transport.finished.getValue();
                        }
                        vehicleNum++;
                    }
                }

                //zisti a aktualny cas v ramci oblasti tranposrt
                Calendar dateCur = Calendar.getInstance();
                // Draws the current-time line only when now lies inside the range. On a 1000 px
                // canvas with now 2.5 days into a five-day range, it falls at x = 500.
                if (dateFrom.getTimeInMillis() <= dateCur.getTimeInMillis() && dateCur.getTimeInMillis() <= dateTo.getTimeInMillis()) {
                    //vykresli liniku aktualy cas
                    paint = new Paint();
                    paint.setColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.green));
                    paint.setStrokeWidth(lineWidth * 2);
                    long xPosT = (dateCur.getTimeInMillis() - dateFrom.getTimeInMillis());
                    long xRealValueT = dateTo.getTimeInMillis() - dateFrom.getTimeInMillis();

                    double scale = (double) canvas.getWidth() / (double) xRealValueT;
                    // The cast to long truncates the position to a whole pixel before it becomes a
                    // float.
                    float xRealValue = (long) (scale * xPosT);

                    canvas.drawLine(xRealValue, 0, xRealValue, canvas.getHeight(), paint);
                }

            }
        };
        // Gives the grid the same size as its onMeasure result, so the parent's first layout
        // already matches.
        viewGrid.setLayoutParams(new FrameLayout.LayoutParams(datessCount * (int)(cellWidth * scaleX), vehiclesCount * cellHeight));
        viewGrid.setBackgroundColor(ContextCompat.getColor(ApplicationMD.getApplication(), R.color.lightgray));
        // Marks the grid as the leading scroller and returns false, so its parent scroll view
        // still handles the gesture.
        viewGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touched = false;
                return false;
            }
        });

        // The grid's scroll view adds pinch zoom, a drag past either edge that moves the date
        // range, and tap detection, all before passing events to the normal scrolling.
        final HorizontalScrollView horzScrollViewGrid = new HorizontalScrollView(ActivityMD.getActivity()){


            @Override
            public boolean onTouchEvent(MotionEvent event) {
                Logger.log("Touch " + scrollX + ", " + event.getX() + ", " + getScrollX() + ", " + getWidth());
                // A pinch starts when two pointers show up right after a one-pointer event; the
                // current scale and the finger gap become the baseline.
                if (event.getPointerCount() == 2 && pointerCount == 1)
                {
                    pointerCount = 2;
                    oldScaleX = scaleX;
                    pointerX = event.getX(1) - event.getX(0);
                }

                // Every 200 px of growth in the finger gap adds 1 to the scale. From a gap of 300
                // to 500 at base scale 1 gives 2, which is then clamped to 1..3. The day labels,
                // their panel and the grid are re-laid out, and returning true keeps the event
                // from the scroll view and skips the reset of pointerCount.
                if (event.getPointerCount() == 2 && event.getAction()== MotionEvent.ACTION_MOVE) {
                    scaleX = oldScaleX + (event.getX(1) - event.getX(0) - pointerX) / 200;
                    if (scaleX < 1)
                        scaleX = 1;
                    if (scaleX > 3)
                        scaleX = 3;

                    Logger.log("Scale : " + scaleX);
                    Logger.log("Childs count : " + datesViewPanel.getChildCount());
                    for (int i = 0; i < datesViewPanel.getChildCount(); i ++)
                    {
                        View view = datesViewPanel.getChildAt(i);
                        view.setLayoutParams(new LinearLayout.LayoutParams((int)(cellWidth * scaleX), cellHeight));
                        view.invalidate();
                        view.requestLayout();
                    }
                    datesViewPanel.setLayoutParams(new FrameLayout.LayoutParams((int)(cellWidth * scaleX) * datessCount2, cellHeight));

                    viewGrid.invalidate();
                    viewGrid.requestLayout();

                    return true;
                }

                // getAction keeps the pointer index bits, so secondary-pointer down and up events
                // match no case here.
                switch(event.getAction()) {
                    // Records where the finger went down, both for the edge-drag offset and for
                    // the tap distance test on release.
                    case MotionEvent.ACTION_DOWN:
                        scrollX = event.getX();
                        Logger.log("Down " + scrollX + ", " + event.getX() + ", " + getScrollX() + ", " + getWidth());

                        oldX = event.getX();
                        oldY = event.getY();
                        break;
                    // At the left end while dragging right, or at the right end while dragging
                    // left, the grid is shifted by the finger offset to show the pull; anywhere
                    // else the shift is cleared. maxScrollX is the grid width minus the viewport
                    // width.
                    case MotionEvent.ACTION_MOVE:
                        int maxScrollX = viewGrid.getMeasuredWidth() - getMeasuredWidth();
                        if ((getScrollX() == 0 && event.getX() > scrollX) || (getScrollX() == maxScrollX && event.getX() < scrollX)) {
                            viewGrid.setX(event.getX() - scrollX);
                        }
                        else
                            viewGrid.setX(0);

                        break;
                    // A single-finger release with the grid pulled more than 150 px right moves
                    // dateFrom three days earlier. If the range then exceeds 31 days, dateTo
                    // becomes one month after dateFrom less one day, at 23:59:59. For example, Jan
                    // 1 to Jan 31 23:59:59 becomes Dec 29 to Jan 28 23:59:59. The new range is
                    // then requested.
                    case MotionEvent.ACTION_UP:
                        Logger.log("Up " + getX());

                        if (pointerCount == 1) {
                            if (viewGrid.getX() > 150) {
                                dateFrom.add(Calendar.DAY_OF_MONTH, -3);
                                if (dateTo.getTimeInMillis() > dateFrom.getTimeInMillis() + (long) 31 * 24 * 60 * 60 * 1000) {
                                    dateTo.setTimeInMillis(dateFrom.getTimeInMillis());
                                    dateTo.add(Calendar.MONTH, 1);
                                    dateTo.add(Calendar.DAY_OF_MONTH, -1);
                                    dateTo.set(Calendar.HOUR_OF_DAY, 23);
                                    dateTo.set(Calendar.MINUTE, 59);
                                    dateTo.set(Calendar.SECOND, 59);
                                }
                                ActivityMD.startRefreshing();
                                new ConnectorTransports(dateFrom.getTimeInMillis(), dateTo.getTimeInMillis()).start();
                            } else
                                if (viewGrid.getX() < -150) {
                                    dateTo.add(Calendar.DAY_OF_MONTH, 3);
                                    if (dateTo.getTimeInMillis() > dateFrom.getTimeInMillis() + (long) 31 * 24 * 60 * 60 * 1000) {
                                        dateFrom.setTimeInMillis(dateTo.getTimeInMillis());
                                        dateFrom.add(Calendar.MONTH, -1);
                                        dateFrom.add(Calendar.DAY_OF_MONTH, 1);
                                        dateFrom.set(Calendar.HOUR_OF_DAY, 0);
                                        dateFrom.set(Calendar.MINUTE, 0);
                                        dateFrom.set(Calendar.SECOND, 0);
                                    }
                                    ActivityMD.startRefreshing();
                                    new ConnectorTransports(dateFrom.getTimeInMillis(), dateTo.getTimeInMillis()).start();
                                } else {
                                    // A release without a far pull snaps the grid back. A movement
                                    // of at most 15 px on both axes counts as a tap. Adding
                                    // scrollPosHorzGrid turns the touch x into grid coordinates,
                                    // and the first stored rectangle that contains the point
                                    // starts a ConnectorTransport request for that transport's id.
                                    viewGrid.setX(0);


                                    float x = Math.abs(event.getX() - oldX);
                                    float y = Math.abs(event.getY() - oldY);
                                    Logger.log("x = " + x + ", y = " + y);
                                    if (x <= 15 && y <= 15) {
                                        boolean found = false;
                                        for (Vehicle vehicle : Vehicle.getVehiclesAsArrayList()) {
                                            if (vehicle.hasAccessToTransports.getValue() && !found) {
                                                for (Map.Entry<String, Transport> transportEntry : vehicle.transports.getTransportsList().entrySet()) {
                                                    Transport transport = transportEntry.getValue();
                                                    if (transport.rect != null && !found) {
                                                        if (transport.rect.left <= event.getX() + scrollPosHorzGrid && transport.rect.right >= (event.getX() + scrollPosHorzGrid) && transport.rect.top <= event.getY() && transport.rect.bottom >= event.getY()) {
                                                            Logger.log("Clicked");
                                                            new ConnectorTransport(transport.id.getValue()).start();
                                                            ActivityMD.startRefreshing();
                                                            found = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                        break;
                    // A cancelled gesture clears any edge-drag shift.
                    case MotionEvent.ACTION_CANCEL:
                        viewGrid.setX(0);
                        break;
                }
                // Reached by every event except a pinch move, so the next two-pointer event starts
                // a new pinch baseline.
                pointerCount = 1;

                // Passes the event on to HorizontalScrollView for normal scrolling and flinging.
                return super.onTouchEvent(event);
            }

        };
        horzScrollViewGrid.setHorizontalScrollBarEnabled(false);
        horzScrollViewGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearMatrix.addView(horzScrollViewGrid);
        horzScrollViewGrid.addView(viewGrid);

        // Whichever scroller was touched last leads, and the other scrolls to match. The offsets
        // are saved in the static fields for the next rebuild, and the grid is redrawn so clamped
        // labels follow the scroll.
        horzScrollViewGrid.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (touched)
                    horzScrollViewGrid.scrollTo(headerScroll.getScrollX(), 0);
                else
                    headerScroll.scrollTo(horzScrollViewGrid.getScrollX(), 0);
                scrollPosHorz = headerScroll.getScrollX();
                scrollPosHorzGrid = horzScrollViewGrid.getScrollX();
                scrollPosVert = verticalScrollView.getScrollY();
                viewGrid.invalidate();
                viewGrid.requestLayout();
            }
        });
        // Posted so that it runs after layout, when scrollTo can use real content sizes. It
        // restores the saved vertical offset and the saved offset of the leading horizontal
        // scroller; the scroll listener then brings the other one along.
        view.post(new Runnable() {
            @Override
            public void run() {
                verticalScrollView.scrollTo(0, scrollPosVert);
                if (touched)
                    headerScroll.scrollTo(scrollPosHorz, 0);
                else
                    horzScrollViewGrid.scrollTo(scrollPosHorzGrid, 0);
            }
        });
        

        return view;
    }
}
